#!/bin/bash
# Starts Debian's prosody (/usr/bin/prosody) in the background as the app's XMPP server on
# 127.0.0.1:$XMPP_PORT (default 5222), after registering every account of the stand-in server's
# seed with its password; returns once the port answers. Stop it with stop.sh.
# Settings: XMPP_PORT, XMPP_RUN (runtime folder, default $TMPDIR/weblib-prosody), SEED (seed file).
set -e -o pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
CFG="$HERE/prosody.cfg.lua"
export WEBLIB_XMPP_RUN=${XMPP_RUN:-${TMPDIR:-/tmp}/weblib-prosody}
export WEBLIB_XMPP_PORT=${XMPP_PORT:-5222}
PIDFILE="$WEBLIB_XMPP_RUN/prosody.pid"
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "prosody already running (pid $(cat "$PIDFILE"))"; exit 0
fi
rm -rf "$WEBLIB_XMPP_RUN/data"
mkdir -p "$WEBLIB_XMPP_RUN/data" "$WEBLIB_XMPP_RUN/certs"
"$HERE/../server/run.sh" --accounts ${SEED:+--seed="$SEED"} | while IFS=$'\t' read -r user pass; do
    prosodyctl --config "$CFG" register "$user" localhost "$pass"
    echo "registered $user@localhost"
done
prosody --config "$CFG" -F > "$WEBLIB_XMPP_RUN/prosody.out" 2>&1 &
echo $! > "$PIDFILE"
for i in $(seq 1 100); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$WEBLIB_XMPP_PORT") 2>/dev/null; then
        echo "prosody up on 127.0.0.1:$WEBLIB_XMPP_PORT (pid $(cat "$PIDFILE"), log $WEBLIB_XMPP_RUN/prosody.log)"; exit 0
    fi
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 0.1
done
echo "prosody did not start; see $WEBLIB_XMPP_RUN/prosody.out and prosody.log" >&2
cat "$WEBLIB_XMPP_RUN/prosody.out" >&2 || true
exit 1
