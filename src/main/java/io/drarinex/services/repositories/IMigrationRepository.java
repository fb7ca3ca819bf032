/*
 * Spring Data CRUD repository for DatabaseMigration entities keyed by UUID, implemented by Spring
 * at runtime.
 */
package io.drarinex.services.repositories;

import io.drarinex.services.entities.DatabaseMigration;

import java.util.UUID;

import org.springframework.data.repository.CrudRepository;

public interface IMigrationRepository extends CrudRepository<DatabaseMigration, UUID> {

}
