#!/usr/bin/env bash
# Stand-in for Jira Data Center's database: stops the throwaway cluster that start-db.sh created in DIR.
# Usage: stop-db.sh DIR
set -euo pipefail
dir=$1
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
if [ "$(id -u)" = 0 ]; then
  su postgres -s /bin/bash -c "'$bin/pg_ctl' -D '$dir/data' -m fast stop >/dev/null"
else
  "$bin/pg_ctl" -D "$dir/data" -m fast stop >/dev/null
fi
