#!/usr/bin/env bash
# Compiles every file of src/main/java (profile "all") and counts what still fails, by package.
# Usage: bash build/compile-report.sh [maven args, e.g. -Dbuild.dir=/tmp/other-target]
cd "$(dirname "$0")/.."
log=$(mktemp)
mvn -q -B -Pall compile "$@" > "$log" 2>&1
grep -oE '^\[ERROR\] [^ ]*\.java:' "$log" | sed -E 's#^\[ERROR\] .*/(src/main/java|stubs/java)/##; s#/[^/]*\.java:$##; s#/#.#g' \
  | sort | uniq -c | sort -rn
echo "errors: $(grep -cE '^\[ERROR\] [^ ]*\.java:' "$log")  (full log: $log)"
