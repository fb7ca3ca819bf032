CREATE TABLE migrated_items (
    name VARCHAR(50),
    description VARCHAR(500),
    category VARCHAR(50),
    quantity INTEGER,
    unit_price DECIMAL(10, 2),
    supplier_email VARCHAR(200),
    created_by VARCHAR(200),
    created_at TIMESTAMP,
    updated_at TIMESTAMP
);
