/*
 * Persisted log row for one applied database migration in table database_migrations, holding its
 * name, command text and applied time. Shared migration code works through
 * IDatabaseMigrationEntry, reading name and command and setting all three, while Hibernate
 * generates the key.
 */
package io.drarinex.services.entities;

import io.drarinex.common.database.IDatabaseMigrationEntry;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;
import java.util.UUID;

import org.hibernate.Length;
import org.hibernate.annotations.GenericGenerator;

/**
 * Logs any migrations applied to the database.
 */
@Entity
@Table(name = "database_migrations")
public class DatabaseMigration implements IDatabaseMigrationEntry
{
    /**
     * Filled by Hibernate's UUID generator on persist, so new rows leave it null.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "org.hibernate.id.UUIDGenerator")
    @Column(name = "uuid")
    public UUID uuid;
    public String migrationName;
    /**
     * LONG32 length sizes the column for migration commands longer than the default 255
     * characters.
     */
    @Column(length = Length.LONG32)
    public String command;
    public Timestamp appliedTimestamp;

    @Override
    public String getMigrationName() {
        return migrationName;
    }

    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public void setMigrationName(String name) {
        this.migrationName = name;
    }

    @Override
    public void setCommand(String command) {
        this.command =command;
    }

    @Override
    public void setAppliedTimestamp(Timestamp ts) {
        this.appliedTimestamp = ts;
    }
}
