#!/usr/bin/env bash
# Stand-in for the ITSM and EMS database servers: starts the local PostgreSQL (installing it where it
# is missing), creates the login role zenius and the databases itsm and ems when they are missing,
# and loads itsm.sql and ems.sql into them. Safe to run again: it resets the sample data.
set -e
cd "$(dirname "$0")"
if ! command -v pg_lsclusters >/dev/null; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$version" "$cluster" status >/dev/null || pg_ctlcluster "$version" "$cluster" start
sql() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
[ -n "$(sql -tAc "select 1 from pg_roles where rolname = 'zenius'")" ] || sql -c "create role zenius login password 'zenius'"
for db in itsm ems; do
    [ -n "$(sql -tAc "select 1 from pg_database where datname = '$db'")" ] || sql -c "create database $db owner zenius"
    sql -d "$db" -c "set client_min_messages = warning" -c "set role zenius" -f - < "$db.sql"
done
