#!/bin/bash
# Sets up the databases on this machine, as root: installs PostgreSQL and MariaDB when missing,
# starts them, and creates (anew) the databases zenterel (the app's) and zenterel_test (the
# tests') with the schema, owned by the user zenterel (password zenterel).
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null || ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql mariadb-server </dev/null
fi
# a copy of this machine may keep the lock files of servers that no longer run
pg_lsclusters -h | grep -q online || rm -f /var/run/postgresql/.s.PGSQL.*.lock
mariadb-admin ping >/dev/null 2>&1 || rm -f /run/mysqld/mysqld.pid /run/mysqld/mysqld.sock*
service postgresql start
service mariadb start
su postgres -c "psql -q -c \"do \\\$\\\$ begin if not exists (select from pg_roles where rolname='zenterel') then create role zenterel login password 'zenterel'; end if; end \\\$\\\$\"" </dev/null
for db in zenterel zenterel_test; do
	su postgres -c "dropdb --force --if-exists $db && createdb -O zenterel $db" </dev/null
	PGPASSWORD=zenterel psql -q -h localhost -U zenterel -d $db -v ON_ERROR_STOP=1 -f src/main/resources/schema/postgresql.sql </dev/null
	mariadb -e "drop database if exists $db; create database $db character set utf8mb4;
		create user if not exists 'zenterel'@'localhost' identified by 'zenterel';
		grant all on $db.* to 'zenterel'@'localhost';" </dev/null
	mariadb -uzenterel -pzenterel $db < src/main/resources/schema/mariadb.sql
done
