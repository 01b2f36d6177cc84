#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it on localhost, and creates the
# database and user of example.properties with the schema of schema.sql.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for i in $(seq 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS iso8583;
CREATE USER IF NOT EXISTS 'iso8583'@'localhost' IDENTIFIED BY 'iso8583';
GRANT ALL PRIVILEGES ON iso8583.* TO 'iso8583'@'localhost';
SQL
mariadb -uroot iso8583 < schema.sql
