#!/bin/bash
# Backend stand-in: starts a throwaway PostgreSQL cluster and the parse-server stand-in over HTTPS on 127.0.0.1.
# Usage: stubs/server/start.sh [BUILD_DIR]   (default: $BUILD_DIR, else <repo>/target-server)
# Writes BUILD_DIR/server.env (shell) and BUILD_DIR/server.properties (Java) with the URLs, keys and trust store.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
BUILD_DIR=$(realpath -m "${1:-${BUILD_DIR:-$HERE/../../target-server}}")
RUN="$BUILD_DIR/server"
PG="/usr/lib/postgresql/15/bin"

"$HERE/stop.sh" "$BUILD_DIR" >/dev/null 2>&1 || true
trap '"$HERE/stop.sh" "$BUILD_DIR"' ERR
rm -rf "$RUN" && mkdir -p "$RUN/pgdata" "$RUN/files"
[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error)

free_port() { node -e 'const s=require("net").createServer();s.listen(0,"127.0.0.1",()=>{console.log(s.address().port);s.close()})'; }
# initdb and postgres refuse to run as root: run them as the postgres user then.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

# PostgreSQL: a fresh cluster on a free loopback port, socket in the run dir.
PG_PORT=$(free_port)
[ "$(id -u)" = 0 ] && chown -R postgres "$RUN/pgdata" && chmod 755 "$RUN"
as_pg "$PG/initdb" -D "$RUN/pgdata" -U postgres -A trust -E UTF8 --locale=C --no-sync >"$RUN/initdb.log"
as_pg "$PG/pg_ctl" -D "$RUN/pgdata" -l "$RUN/pgdata/postgres.log" -w -o \
  "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $RUN/pgdata -c fsync=off -c synchronous_commit=off -c full_page_writes=off" start >/dev/null
as_pg "$PG/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres parse

# Certificate for 127.0.0.1/localhost and a PKCS12 trust store for the JVM.
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=127.0.0.1" \
  -addext "subjectAltName=IP:127.0.0.1,DNS:localhost" -keyout "$RUN/key.pem" -out "$RUN/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file "$RUN/cert.pem" -keystore "$RUN/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1

PORT=$(free_port)
BASE="https://127.0.0.1:$PORT"
export PORT APP_ID=sugarwod-local CLIENT_KEY=local-client-key MASTER_KEY=$(openssl rand -hex 16) \
  DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/parse" CERT="$RUN/cert.pem" KEY="$RUN/key.pem" \
  NODE_EXTRA_CA_CERTS="$RUN/cert.pem"
(cd "$RUN/files" && exec node "$HERE/server.js" >"$RUN/server.log" 2>&1) &
echo $! >"$RUN/server.pid"

for _ in $(seq 1 120); do
  curl -sf --cacert "$RUN/cert.pem" "$BASE/parse/health" >/dev/null 2>&1 && break
  kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null || { cat "$RUN/server.log" >&2; exit 1; }
  sleep 0.25
done
curl -sf --cacert "$RUN/cert.pem" "$BASE/parse/health" >/dev/null || { echo "server did not answer" >&2; exit 1; }
node "$HERE/server.js" --seed "$HERE/seed.json"

cat >"$BUILD_DIR/server.env" <<EOF
PARSE_SERVER_URL=$BASE/parse/
PARSE_APP_ID=$APP_ID
PARSE_CLIENT_KEY=$CLIENT_KEY
PARSE_MASTER_KEY=$MASTER_KEY
PUBLIC_API_ROOT_URL=$BASE/public/api/v1
WEB_UI_ROOT_URL=$BASE/web
ENDPOINTS_BASE_HOST=$BASE
ALGOLIA_HOST=127.0.0.1:$PORT
CA_CERT=$RUN/cert.pem
TRUST_STORE=$RUN/truststore.p12
TRUST_STORE_PASSWORD=changeit
EOF
cat >"$BUILD_DIR/server.properties" <<EOF
sugarwod.parseServerUrl=$BASE/parse/
sugarwod.parseAppId=$APP_ID
sugarwod.parseClientKey=$CLIENT_KEY
sugarwod.parseMasterKey=$MASTER_KEY
sugarwod.publicApiRootUrl=$BASE/public/api/v1
sugarwod.webUiRootUrl=$BASE/web
sugarwod.endpointsBaseHost=$BASE
sugarwod.algoliaHost=127.0.0.1:$PORT
javax.net.ssl.trustStore=$RUN/truststore.p12
javax.net.ssl.trustStorePassword=changeit
javax.net.ssl.trustStoreType=PKCS12
EOF
echo "backend stand-in at $BASE/parse/ (settings: $BUILD_DIR/server.properties)"
