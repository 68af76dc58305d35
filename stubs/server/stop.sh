#!/bin/bash
# Backend stand-in: stops the node server and the PostgreSQL cluster that start.sh started (by their pid files).
HERE=$(cd "$(dirname "$0")" && pwd)
BUILD_DIR=$(realpath -m "${1:-${BUILD_DIR:-$HERE/../../target-server}}")
RUN="$BUILD_DIR/server"
if [ -f "$RUN/server.pid" ]; then
  PID=$(cat "$RUN/server.pid")
  kill "$PID" 2>/dev/null && for _ in $(seq 1 40); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
  kill -9 "$PID" 2>/dev/null
  rm -f "$RUN/server.pid"
fi
if [ -f "$RUN/pgdata/postmaster.pid" ]; then
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$RUN/pgdata" -m fast -w stop
  else /usr/lib/postgresql/15/bin/pg_ctl -D "$RUN/pgdata" -m fast -w stop; fi
fi
rm -f "$BUILD_DIR/server.env" "$BUILD_DIR/server.properties"
exit 0
