#!/usr/bin/env bash
# Compiles src/main/java, stubs/ and pending/ together (mvn -Pall compile) and lists the errors by file, Kotlin's
# first, then Java's (javac runs first on all Java files without the Kotlin classes, so it also names Kotlin symbols; once Kotlin compiles, the second javac pass, with the Kotlin classes, is listed instead).
# A file that crashes the Kotlin compiler hides the errors of the files analysed after it: the compile runs again
# on a copy of pending/ without it, and the files set aside are named at the end.
set -u
cd "$(dirname "$0")/.."
copy=$PWD/target/all-pending; rm -rf "$copy"; mkdir -p "$copy"; cp -r pending/src/main/java/. "$copy"
# the copies that the README leaves out of the build for good are left out here too
sed -n '/^## Files left out/,$p' README.md | grep -o '`pending/src/main/java/[^`]*\.\(kt\|java\)`' | tr -d '`' |
  while read -r f; do rm -f "$copy/${f#pending/src/main/java/}"; done
sed -n '/^## Files left out/,$p' README.md | grep -o '`pending/src/main/java/[^`]*/`' | tr -d '`' |
  while read -r d; do rm -rf "$copy/${d#pending/src/main/java/}"; done
aside=()
while :; do
  mvn -B -Pall -Dall.pending="$copy" compile > target/all-compile.log 2>&1
  crash=$(grep -o -m1 'FileAnalysisException: While analysing [^:]*' target/all-compile.log | sed 's/.*analysing //')
  [ -n "$crash" ] && [ -f "$crash" ] || break
  aside+=("${crash/$copy/pending/src/main/java}"); rm -f "$crash"
done
# once Kotlin compiles, javac runs again with the Kotlin classes (execution java-compile): its errors are the real ones
from=$(grep -n -m1 '(java-compile)' target/all-compile.log | cut -d: -f1)
sed -n "${from:-1},\$p" target/all-compile.log | sed "s|$copy/|$PWD/pending/src/main/java/|g" | python3 tools/errors_by_file.py
for f in "${aside[@]}"; do echo "set aside, it crashed the Kotlin compiler (its errors are not listed): $f"; done
