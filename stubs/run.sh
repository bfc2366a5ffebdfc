#!/bin/bash
# Starts the stand-in servers (stubs/server/de/lorvenix/stub/StubServer.java) on 127.0.0.1:18089 with
# the seed data of stubs/data and the state in target/stub-state. Options: --port N, --reset.
set -euo pipefail
cd "$(dirname "$0")/.."
GSON=~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
ARGS=()
while [ $# -gt 0 ]; do
  case "$1" in
    --reset) rm -rf target/stub-state ;;
    *) ARGS+=("$1") ;;
  esac
  shift
done
exec java -cp "$GSON" stubs/server/de/lorvenix/stub/StubServer.java --data stubs/data --state target/stub-state "${ARGS[@]}"
