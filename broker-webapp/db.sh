#!/usr/bin/env bash
# A throwaway PostgreSQL cluster for the broker: "db.sh start DIR PORT" creates it in DIR (loop-back only, trust
# authentication, user postgres), starts it on PORT and creates the database "broker"; "db.sh stop DIR" stops it and
# removes DIR. PostgreSQL refuses to run as root: then it runs as the postgres user.
set -euo pipefail
action=$1
dir=$2
port=${3:-55433}
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
[ -n "$bin" ] || bin=$(dirname "$(readlink -f "$(command -v initdb)")")
[ -x "$bin/initdb" ] || { echo "PostgreSQL (initdb) not found" >&2; exit 3; }
as_pg() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/bash -c "$*"; else bash -c "$*"; fi; }
case $action in
  start)
    mkdir -p "$dir"
    if [ "$(id -u)" = 0 ]; then chown postgres "$dir"; fi
    as_pg "'$bin/initdb' -D '$dir/data' -U postgres -A trust -E UTF8 >'$dir/initdb.log' 2>&1"
    as_pg "'$bin/pg_ctl' -D '$dir/data' -l '$dir/postgres.log' -w -o \"-p $port -k '$dir' -c listen_addresses=localhost\" start >/dev/null"
    as_pg "'$bin/createdb' -h localhost -p $port -U postgres broker"
    echo "jdbc:postgresql://localhost:$port/broker"
    ;;
  stop)
    as_pg "'$bin/pg_ctl' -D '$dir/data' -m fast -w stop >/dev/null" || true
    rm -rf "$dir"
    ;;
  *) echo "Usage: db.sh start DIR [PORT] | db.sh stop DIR" >&2; exit 2 ;;
esac
