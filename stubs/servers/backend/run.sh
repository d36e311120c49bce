#!/bin/sh
# Stand-in REST backend (cheersuserservice/, cheerspaymentservice/): compiles src/ against Gson (fetched by Maven) and starts it in the background.
#
# Environment:
#   BACKEND_PORT       port on 127.0.0.1, plain HTTP (default 7443)
#   RUN_DIR            pid, log, mail log and state file go here (default /tmp/norlavio-run)
#   XMPP_HOST          the XMPP virtual host of every account (default im.chatapp.example)
#   XMPP_REGISTER_CMD  shell template run when an account is made or its token changes; {user} {host} {password}
#   XMPP_ROSTER_CMD    shell template printing a user's roster, one contact per line with its subscription; {user} {host}
#   PAGE_SERVER_URL    base address of the payment page server (default http://127.0.0.1:7444)
#   REVIEW_SECONDS     how long wallet activations and card orders stay pending (default 60)
#   BACKEND_PERSIST    when set, the data is kept in RUN_DIR/backend-state.json across restarts
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN_DIR=${RUN_DIR:-/tmp/norlavio-run}
GSON=$RUN_DIR/backend-lib/gson-2.8.9.jar
export RUN_DIR BACKEND_PORT=${BACKEND_PORT:-7443}

mkdir -p "$RUN_DIR/backend-classes"
[ -f "$GSON" ] || (cd "$RUN_DIR" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=com.google.code.gson:gson:2.8.9 -DoutputDirectory="$RUN_DIR/backend-lib")
javac -nowarn -encoding UTF-8 -cp "$GSON" -d "$RUN_DIR/backend-classes" $(find "$HERE/src" -name '*.java')
java -cp "$RUN_DIR/backend-classes:$GSON" stubs.backend.Backend "$HERE" >"$RUN_DIR/backend.log" 2>&1 &
echo $! >"$RUN_DIR/backend.pid"

# Wait until it listens, so a caller can use it right away.
for i in $(seq 1 50); do
    if grep -q "listening on" "$RUN_DIR/backend.log"; then
        echo "backend: http://127.0.0.1:$BACKEND_PORT/ (pid $(cat "$RUN_DIR/backend.pid"), log $RUN_DIR/backend.log)"
        exit 0
    fi
    kill -0 "$(cat "$RUN_DIR/backend.pid")" 2>/dev/null || break
    sleep 0.2
done
echo "backend: failed to start, see $RUN_DIR/backend.log" >&2
exit 1
