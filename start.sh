#!/usr/bin/env bash
# Starts the portal stub on 127.0.0.1, then the app in Robolectric with portal.url pointing at it.
# Usage: bash start.sh [PASSCODE] [HOSPITAL]
set -euo pipefail
cd "$(dirname "$0")"
port=18080
java stubs/PortalStub.java "$port" "${1:-246810}" "${2:-Queen Mary Hospital}" &
stub=$!
trap 'kill $stub' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=Start -Dportal.url="http://127.0.0.1:$port/searchHip.asp"
