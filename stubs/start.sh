#!/usr/bin/env bash
# The program's start: builds, then runs the app under Robolectric on the stand-in phone
# (stubs/phone/stubs/phone/Start.java) with the stand-in servers, reading commands from stdin.
# The phone's settings are the pom's stub.settings.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile </dev/null
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null >/dev/null
settings=$(sed -n 's|.*<stub.settings>\(.*\)</stub.settings>.*|\1|p' pom.xml | sed "s|\${project.build.directory}|$PWD/target|g")
# shellcheck disable=SC2086
exec java -Drobolectric.usePreinstrumentedJars=false $settings \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" org.junit.runner.JUnitCore stubs.phone.Start
