package io.drarinex.services.initialization.db_migration;

import io.drarinex.common.database.IDatabaseMigratorService;
import io.drarinex.services.entities.DatabaseMigration;
import io.drarinex.services.repositories.IMigrationRepository;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * Runs the SQL files under the classpath folder db/migrations in file-name order, each once,
 * recording each one that it runs in database_migrations.
 */
@Service
public class DatabaseMigratorService implements IDatabaseMigratorService
{
    /**
     * Null when the service has no database.
     */
    @Autowired(required = false)
    public IMigrationRepository migrationRepository;

    @Autowired(required = false)
    private DataSource dataSource;

    @Override
    public void migrateDatabase()
    {
        try
        {
            Set<String> applied = new HashSet<>();
            for(DatabaseMigration migration : migrationRepository.findAll())
                applied.add(migration.getMigrationName());

            Resource[] files = new PathMatchingResourcePatternResolver().getResources("classpath*:db/migrations/*.sql");
            // Names sort as strings, so "10_x.sql" runs before "2_y.sql"; zero-padded prefixes
            // such as "02" keep numeric order.
            Arrays.sort(files, Comparator.comparing(Resource::getFilename));

            for(Resource file : files)
            {
                // Only the file name is compared, so an edited script already recorded is not run
                // again, while a renamed one is.
                if(applied.contains(file.getFilename()))
                    continue;

                // The script runs before its record is saved, so a failing script leaves no
                // record, ends the loop, and is tried again on the next call.
                new ResourceDatabasePopulator(file).execute(dataSource);

                DatabaseMigration migration = new DatabaseMigration();
                migration.setMigrationName(file.getFilename());
                migration.setCommand(StreamUtils.copyToString(file.getInputStream(), StandardCharsets.UTF_8));
                migration.setAppliedTimestamp(new Timestamp(System.currentTimeMillis()));
                migrationRepository.save(migration);
            }
        }
        catch(Exception ex)
        {
            // Any failure, a missing repository or DataSource included, surfaces as one unchecked
            // exception carrying the cause.
            throw new RuntimeException("The database migration failed.", ex);
        }
    }
}
