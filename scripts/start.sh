#!/usr/bin/env bash
# Starts the app under Robolectric from the manifest (Application, then the launcher), prints the
# activity it settles on and writes target/screen.png. Optional argument: an activity to open after
# the start (simple or full class name).
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="${1:-}" -Dstart.png="$(pwd)/target/screen.png" > target/start.log 2>&1
rc=$?
grep -hE '^(opened|SCREEN|PNG):' target/surefire-reports/fr.zalritia.airkitchen.StartApp-output.txt 2>/dev/null
[ $rc -eq 0 ] || { grep -hE 'Exception|Error|expected' target/surefire-reports/fr.zalritia.airkitchen.StartApp.txt 2>/dev/null | head -5 || tail -20 target/start.log; }
exit $rc
