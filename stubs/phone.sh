#!/usr/bin/env bash
# The start command: builds the app and starts it in the phone stand-in (Robolectric), which reads
# one command a line from standard input and prints the screen after each (see README.md).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt \
  -Dmdep.includeScope=test >&2
exec java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" \
  phone.PhoneSession
