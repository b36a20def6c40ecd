#!/usr/bin/env bash
# Starts the app: the backend stand-in from stubs/ on 127.0.0.1:${STUB_PORT:-8080}, then StartApp
# (src/example) opens the launcher screen under Robolectric and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${STUB_PORT:-8080}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath
java -cp "target/test-classes:$(cat target/test.classpath)" -DSTUB_PORT="$PORT" stubs.BackendStub &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
mvn -B -q surefire:test -Dtest=StartApp -Dtest.excludes=none -DextraArgLine="-Dom999.api.url=http://127.0.0.1:$PORT/"
