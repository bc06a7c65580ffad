#!/usr/bin/env bash
# Starts the program: builds it, then runs the app under Robolectric with the stand-ins, reading
# typed commands from standard input (type `help` for the list). START_OPTS holds options for `java`,
# such as -Dstandin.port=N or -Dstandin.latestVersion=V.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Xmx2g ${START_OPTS:-} \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" com.galdalio.clash.start.Start
