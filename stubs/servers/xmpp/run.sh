#!/bin/bash
# Stand-in XMPP service: makes a self-signed certificate for im.chatapp.example and a truststore holding it, then starts prosody in the background.
#
# Environment:
#   RUN_DIR    certificate, truststore.p12 (password changeit), data, pid and log go here (default /tmp/norlavio-run)
#   XMPP_PORT  direct-TLS client port on 127.0.0.1 (default 5223)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export RUN_DIR=${RUN_DIR:-/tmp/norlavio-run} XMPP_PORT=${XMPP_PORT:-5223}
XMPP_HOST=im.chatapp.example
mkdir -p "$RUN_DIR/xmpp-data" "$RUN_DIR/xmpp-certs"
CERT=$RUN_DIR/xmpp-certs/$XMPP_HOST

# A fresh certificate each start; the test JVM trusts it through -Djavax.net.ssl.trustStore.
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$XMPP_HOST" \
    -addext "subjectAltName=DNS:$XMPP_HOST" \
    -keyout "$CERT.key" -out "$CERT.crt" 2>/dev/null
rm -f "$RUN_DIR/truststore.p12"
keytool -importcert -noprompt -alias "$XMPP_HOST" -file "$CERT.crt" \
    -keystore "$RUN_DIR/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1

: >"$RUN_DIR/prosody.log"
prosody --config "$HERE/prosody.cfg.lua" -F >"$RUN_DIR/prosody.out" 2>&1 &
PID=$!

# Wait until it listens, so a caller can use it right away.
for i in $(seq 1 50); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then
        echo "xmpp: $XMPP_HOST on 127.0.0.1:$XMPP_PORT direct TLS (pid $PID, log $RUN_DIR/prosody.log, truststore $RUN_DIR/truststore.p12)"
        exit 0
    fi
    kill -0 "$PID" 2>/dev/null || break
    sleep 0.2
done
echo "xmpp: failed to start, see $RUN_DIR/prosody.out and $RUN_DIR/prosody.log" >&2
exit 1
