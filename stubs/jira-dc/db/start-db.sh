#!/usr/bin/env bash
# Stand-in for Jira Data Center's database: creates a throwaway PostgreSQL cluster in DIR, starts it on PORT (loop-back
# only, trust authentication, user postgres), creates the database jiradc and runs jira-dc.sql in it.
# Usage: start-db.sh DIR [PORT]     (stop it with: stop-db.sh DIR)
set -euo pipefail
dir=$1
port=${2:-55432}
here=$(cd "$(dirname "$0")" && pwd)
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
[ -x "$bin/initdb" ] || { echo "PostgreSQL (initdb) not found under /usr/lib/postgresql" >&2; exit 3; }
# PostgreSQL refuses to run as root: run it as the postgres user then
as_pg() { if [ "$(id -u)" = 0 ]; then su postgres -s /bin/bash -c "$*"; else bash -c "$*"; fi; }
mkdir -p "$dir"
[ "$(id -u)" = 0 ] && chown postgres "$dir"
as_pg "'$bin/initdb' -D '$dir/data' -U postgres -A trust -E UTF8 >'$dir/initdb.log' 2>&1"
as_pg "'$bin/pg_ctl' -D '$dir/data' -l '$dir/postgres.log' -w -o \"-p $port -k '$dir' -c listen_addresses=localhost\" start >/dev/null"
as_pg "'$bin/createdb' -h localhost -p $port -U postgres jiradc"
as_pg "'$bin/psql' -q -h localhost -p $port -U postgres -d jiradc -v ON_ERROR_STOP=1 -f -" < "$here/jira-dc.sql"
echo "Jira DC database ready: jdbc:postgresql://localhost:$port/jiradc (user postgres)"
