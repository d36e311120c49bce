#!/bin/bash
# Starts every server the app talks to, on 127.0.0.1, each in the background: XMPP (prosody), S3 (s3rver), Google web stand-in, REST backend.
#
# Stops the ones a previous start left running first (stop.sh). Ports and files:
#   backend  http://127.0.0.1:7443/   BACKEND_PORT    (backend/run.sh)
#   web      http://127.0.0.1:7444/   WEB_PORT        (web/run.sh: GCM registration, Play Store app page; also the backend's PAGE_SERVER_URL)
#   xmpp     127.0.0.1:5223 TLS       XMPP_PORT       (xmpp/run.sh: host im.chatapp.example, truststore $RUN_DIR/truststore.p12)
#   s3       http://127.0.0.1:4569    S3_PORT         (s3/run.sh: access key S3RVER)
#   RUN_DIR  pids, logs and data (default /tmp/norlavio-run). Without BACKEND_PERSIST the backend starts empty, so the
#            XMPP accounts and rosters, S3 objects and issued GCM tokens are cleared too.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
export RUN_DIR=${RUN_DIR:-/tmp/norlavio-run}
export XMPP_PORT=${XMPP_PORT:-5223} S3_PORT=${S3_PORT:-4569} WEB_PORT=${WEB_PORT:-7444}

"$HERE/stop.sh"
mkdir -p "$RUN_DIR"
if [ -z "${BACKEND_PERSIST:-}" ]; then
    rm -rf "$RUN_DIR/xmpp-data" "$RUN_DIR/s3-data" "$RUN_DIR/gcm-tokens.txt"
fi

"$HERE/xmpp/run.sh"
"$HERE/s3/run.sh"
"$HERE/web/run.sh"

# The backend makes each XMPP account (create or new password) with prosodyctl, and reads rosters from prosody's files.
export XMPP_HOST=im.chatapp.example
export XMPP_REGISTER_CMD="prosodyctl --config '$HERE/xmpp/prosody.cfg.lua' register '{user}' '{host}' '{password}'"
export XMPP_ROSTER_CMD="lua5.4 '$HERE/xmpp/roster.lua' '$RUN_DIR/xmpp-data' '{user}' '{host}'"
export PAGE_SERVER_URL=http://127.0.0.1:$WEB_PORT
"$HERE/backend/run.sh"
