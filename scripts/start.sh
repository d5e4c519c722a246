#!/usr/bin/env bash
# Starts the app under Robolectric from the manifest (Application, then the launcher), prints the
# activity it settles on and writes target/screen.png. Optional argument: an activity to open after
# the start (simple or full class name).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutputToFile=false \
  -Dstart.activity="${1:-}" -Dstart.png="$(pwd)/target/screen.png"
