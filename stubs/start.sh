#!/usr/bin/env bash
# The start: builds the app, then runs the launcher (stubs/host/host/Start.java), which starts the
# app under Robolectric and reads commands from standard input. Run from the project's root:
#   bash stubs/start.sh [servers.json] < commands
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.io.tmpdir=target \
  -Drevssl.servers="${1:-}" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.Start
