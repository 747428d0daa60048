CREATE TABLE player (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO player (name) VALUES ('mi');

INSERT INTO player (name) VALUES ('dao');
