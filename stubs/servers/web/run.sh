#!/bin/sh
# Stand-in for Google's web endpoints (GCM registration, Maps/Places with the places in places.tsv, the Play Store app page), the app's web pages (pages/) and the payment pages: compiles src/ and starts it in the background.
#
# Environment:
#   WEB_PORT   port on 127.0.0.1, plain HTTP (default 7444; the backend's PAGE_SERVER_URL names the same server)
#   RUN_DIR    classes, pid, log and gcm-tokens.txt go here (default /tmp/norlavio-run)
#   BACKEND_URL  the REST backend the payment pages register transactions at (default http://127.0.0.1:$BACKEND_PORT/, port 7443)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN_DIR=${RUN_DIR:-/tmp/norlavio-run}
export RUN_DIR WEB_PORT=${WEB_PORT:-7444} PAGES_DIR="$HERE/pages" PLACES_FILE="$HERE/places.tsv" BACKEND_URL=${BACKEND_URL:-http://127.0.0.1:${BACKEND_PORT:-7443}/}

mkdir -p "$RUN_DIR/web-classes"
javac -nowarn -encoding UTF-8 -d "$RUN_DIR/web-classes" $(find "$HERE/src" -name '*.java')
java -cp "$RUN_DIR/web-classes" stubs.web.Web >"$RUN_DIR/web.log" 2>&1 &
echo $! >"$RUN_DIR/web.pid"

# Wait until it listens, so a caller can use it right away.
for i in $(seq 1 50); do
    if grep -q "listening on" "$RUN_DIR/web.log"; then
        echo "web: http://127.0.0.1:$WEB_PORT/ (pid $(cat "$RUN_DIR/web.pid"), log $RUN_DIR/web.log)"
        exit 0
    fi
    kill -0 "$(cat "$RUN_DIR/web.pid")" 2>/dev/null || break
    sleep 0.2
done
echo "web: failed to start, see $RUN_DIR/web.log" >&2
exit 1
