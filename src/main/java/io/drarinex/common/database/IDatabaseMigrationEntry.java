/*
 * Accessors for one recorded migration: its name, its command text and the time it was applied.
 */
package io.drarinex.common.database;

import java.sql.Timestamp;

public interface IDatabaseMigrationEntry {
    String getMigrationName();
    String getCommand();
    void setMigrationName(String name);
    void setCommand(String command);
    void setAppliedTimestamp(Timestamp ts);
}
