#!/bin/bash
# Stops the prosody that start.sh started (its pid is in the runtime folder).
RUN=${XMPP_RUN:-${TMPDIR:-/tmp}/weblib-prosody}
PID=$(cat "$RUN/prosody.pid" 2>/dev/null) || { echo "prosody not started by start.sh"; exit 0; }
kill "$PID" 2>/dev/null && while kill -0 "$PID" 2>/dev/null; do sleep 0.1; done
rm -f "$RUN/prosody.pid"
echo "prosody stopped"
