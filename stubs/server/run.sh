#!/bin/bash
# Builds and runs the stand-in for the document-library server (which cannot be had here):
# stubs/server/src with the JDK and Gson only, seeded from stubs/server/seed.json.
# Arguments (or system properties stub.*): --port=8080 --systemVersion=4.x --seed=... --data=...
#   --ims=localhost:5222 --apkCode=68 --apkVersion=8.6.10; --accounts lists the seed accounts.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
GSON=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.9 >&2
OUT=${STUB_CLASSES:-${TMPDIR:-/tmp}/weblib-stub-classes}
mkdir -p "$OUT"
javac -nowarn -encoding UTF-8 -d "$OUT" -cp "$GSON" "$HERE"/src/stubserver/*.java
exec java -cp "$OUT:$GSON" stubserver.LibraryServer --seed="$HERE/seed.json" "$@"
