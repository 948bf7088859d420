#!/usr/bin/env bash
# Starts the stand-in notification server from stubs/ on loopback, runs the app under
# Robolectric (src/test/java/com/zentevik/empands/Launcher.java), then stops the server.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
python3 stubs/server.py "$PORT" stubs/notifications.json 2>/dev/null &
trap "kill $!" EXIT
SERVER_URL="http://127.0.0.1:$PORT/rpcsrv/server.php" mvn -q test -Dtest=Launcher
