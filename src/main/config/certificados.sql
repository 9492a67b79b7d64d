CREATE TABLE IF NOT EXISTS certificados (
	numero integer PRIMARY KEY,
	nom varchar(100),
	cognom1 varchar(100),
	cognom2 varchar(100),
	datainici date,
	datafi date,
	valido boolean
);
