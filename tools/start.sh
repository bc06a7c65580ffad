#!/usr/bin/env bash
# Starts the program: builds it, then runs the app under Robolectric with the stand-ins, reading
# typed commands from standard input (type `help` for the list).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx2g \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" com.galdalio.clash.start.Start
