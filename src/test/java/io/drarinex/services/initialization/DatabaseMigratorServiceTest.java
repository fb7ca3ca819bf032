package io.drarinex.services.initialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import io.drarinex.services.entities.DatabaseMigration;
import io.drarinex.services.initialization.db_migration.DatabaseMigratorService;
import io.drarinex.services.repositories.IMigrationRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

@DataJpaTest
class DatabaseMigratorServiceTest {

    @Configuration
    @EnableAutoConfiguration
    @EntityScan(basePackageClasses = DatabaseMigration.class)
    @EnableJpaRepositories(basePackageClasses = IMigrationRepository.class)
    @Import(DatabaseMigratorService.class)
    static class Config {
    }

    @Autowired
    DatabaseMigratorService migrator;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void migrationRunsOnceAndIsRecorded() throws Exception {
        migrator.migrateDatabase();
        jdbc.update("INSERT INTO migrated_items (name) VALUES (?)", "one");
        migrator.migrateDatabase();

        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM migrated_items", Integer.class));
        DatabaseMigration recorded = migrator.migrationRepository.findAll().iterator().next();
        assertEquals(1, migrator.migrationRepository.count());
        assertEquals("001_items.sql", recorded.getMigrationName());
        assertEquals(StreamUtils.copyToString(new ClassPathResource("db/migrations/001_items.sql").getInputStream(),
                StandardCharsets.UTF_8), recorded.getCommand());
    }
}
