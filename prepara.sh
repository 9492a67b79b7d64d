#!/bin/sh
# Prepara Criptotal: instal·la i arrenca PostgreSQL, crea el rol, la base de dades
# i la taula si no hi són, i copia els fitxers de propietats a C:/TFC/.
# Es pot executar tantes vegades com calgui.
set -e
cd "$(dirname "$0")"
conf=src/main/config
prop() { sed -n "s/^$1=//p" $conf/bd.properties; }
USUARI=$(prop user)
CLAU=$(prop passwd)
BD=$(prop dbname)

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
service postgresql start
until pg_isready -q -h localhost; do sleep 1; done

sql() { su postgres -c "psql -q -tAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='$USUARI'")" = 1 ] ||
	sql "CREATE ROLE $USUARI LOGIN PASSWORD '$CLAU'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='$BD'")" = 1 ] ||
	sql "CREATE DATABASE $BD OWNER $USUARI"
PGPASSWORD=$CLAU psql -q -h localhost -U "$USUARI" -d "$BD" -f $conf/certificados.sql

mkdir -p C:/TFC
cp $conf/bd.properties $conf/rutas.properties C:/TFC/
