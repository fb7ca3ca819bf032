CREATE TABLE migrated_items (name VARCHAR(50));
