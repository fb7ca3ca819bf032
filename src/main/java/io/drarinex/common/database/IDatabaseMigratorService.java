/*
 * Applies the database migrations; the tests expect a repeated call to record nothing new.
 */
package io.drarinex.common.database;

public interface IDatabaseMigratorService {
    void migrateDatabase();
}
