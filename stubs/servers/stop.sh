#!/bin/bash
# Stops the servers start.sh started, by the pid files in RUN_DIR (default /tmp/norlavio-run).
RUN_DIR=${RUN_DIR:-/tmp/norlavio-run}
for name in backend web s3 prosody; do
    pidfile=$RUN_DIR/$name.pid
    [ -f "$pidfile" ] || continue
    pid=$(cat "$pidfile")
    if [ -n "$pid" ] && kill "$pid" 2>/dev/null; then
        for i in $(seq 1 50); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 0.1
        done
        kill -9 "$pid" 2>/dev/null && echo "$name: killed (pid $pid)" || echo "$name: stopped (pid $pid)"
    fi
    rm -f "$pidfile"
done
exit 0
