#!/usr/bin/env bash
# The start command (README, Start): builds the app and its tests, then runs the host
# com.tg.xscs2.gb.Start (src/test/java) in a JVM set up as the tests' (pom.xml's surefire argLine),
# reading this script's standard input: the engine's calls, one a line.
# Maven runs with no standard input, as its exec steps would take what is typed.
# Usage: bash tools/start.sh [MainActivityNonFullScreen]
# Files named in the session (shot FILE, an image argument) are taken from the directory it starts in.
set -euo pipefail
here=$PWD
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath </dev/null >&2
jvm=$(grep -o '<argLine>.*</argLine>' pom.xml | sed -e 's#</\?argLine>##g' -e 's#${project.build.directory}#target#g')
# shellcheck disable=SC2086
exec java $jvm -Dstart.activity="${1:-MainActivityFullScreen}" -Dstart.dir="$here" \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.tg.xscs2.gb.Start
