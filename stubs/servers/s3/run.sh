#!/bin/bash
# Stand-in for Amazon S3: starts s3rver (after npm ci, when node_modules is missing) in the background with every bucket of the app's AWSConstants,
# puts the files of seed/ in them, and the gift images of the backend's catalogue into the gifts bucket (seed-gifts.js).
#
# Environment:
#   RUN_DIR   objects (s3-data/), pid and log go here (default /tmp/norlavio-run)
#   S3_PORT   port on 127.0.0.1, plain HTTP, path-style (default 4569)
# s3rver knows one account: clients must send access key S3RVER (secret S3RVER).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RUN_DIR=${RUN_DIR:-/tmp/norlavio-run}
S3_PORT=${S3_PORT:-4569}
mkdir -p "$RUN_DIR/s3-data"
[ -d "$HERE/node_modules/s3rver" ] || (cd "$HERE" && npm ci --no-audit --no-fund --silent)

# AWSConstants.COMMON_BUCKET_NAME, FILES_BUCKET_NAME, GIFTS_BUCKET_NAME, and COMMON_BUCKET_NAME + DOT + USERS
BUCKETS="example-bucket example-bucket.files example-bucket.gifts example-bucket.users"
# s3rver 3.7.1 leaves the Date header out of its V2 string-to-sign, so the AWS Android SDK's
# correct signatures never match: only the access key is checked.
ARGS=(--allow-mismatched-signatures)
for b in $BUCKETS; do
    ARGS+=(--configure-bucket "$b")
done
node "$HERE/node_modules/s3rver/bin/s3rver.js" -d "$RUN_DIR/s3-data" -a 127.0.0.1 -p "$S3_PORT" --no-vhost-buckets \
    "${ARGS[@]}" >"$RUN_DIR/s3.log" 2>&1 &
echo $! >"$RUN_DIR/s3.pid"

# Wait until it listens, so a caller can use it right away.
for i in $(seq 1 50); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$S3_PORT") 2>/dev/null; then
        # Each file under seed/ goes into the bucket its first folder names, under the rest of its path
        # (the payment-method logos: FILES_BUCKET_NAME, PAYMENT_METHOD_BUCKET_PREFIX + logoKey).
        (cd "$HERE/seed" && find . -type f | while read -r f; do
            curl -sf -X PUT --data-binary "@$f" -H "Content-Type: image/png" "http://127.0.0.1:$S3_PORT/${f#./}" >/dev/null
        done)
        echo "s3: http://127.0.0.1:$S3_PORT buckets $BUCKETS (pid $(cat "$RUN_DIR/s3.pid"), log $RUN_DIR/s3.log)"
        node "$HERE/seed-gifts.js" "$S3_PORT" example-bucket.gifts "$HERE/../backend"
        exit 0
    fi
    kill -0 "$(cat "$RUN_DIR/s3.pid")" 2>/dev/null || break
    sleep 0.2
done
echo "s3: failed to start, see $RUN_DIR/s3.log" >&2
exit 1
