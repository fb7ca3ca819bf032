CREATE TABLE notes (
    uuid UUID PRIMARY KEY,
    title VARCHAR(100) NOT NULL,
    text VARCHAR(1000),
    tag VARCHAR(20),
    author_email VARCHAR(200),
    created_by VARCHAR(200)
);
