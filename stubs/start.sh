#!/bin/bash
# Starts both stand-ins for a manual run: prosody (xmpp/start.sh) and the document-library
# stand-in (server/run.sh); Ctrl-C or a TERM stops both.
# Settings: PORT (8080), SYSTEM_VERSION (4.x; 5 and up = token sessions), XMPP_PORT (5222),
# DATA_DIR (uploads; default a temp folder). Further arguments go to the server (see server/run.sh).
HERE=$(cd "$(dirname "$0")" && pwd)
"$HERE/xmpp/start.sh" || exit 1
"$HERE/server/run.sh" --port="${PORT:-8080}" --systemVersion="${SYSTEM_VERSION:-4.x}" \
    --ims="localhost:${XMPP_PORT:-5222}" ${DATA_DIR:+--data="$DATA_DIR"} "$@" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; wait $SERVER; "$HERE/xmpp/stop.sh"' EXIT
trap 'exit 130' INT TERM
wait $SERVER
