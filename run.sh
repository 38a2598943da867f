#!/usr/bin/env bash
# Runs one of the program's main classes from the repo root: ./run.sh <main class> [args...]
# e.g. ./run.sh edu.valrotra.epo.jamaseis.UI.jAmaseis
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
   mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
fi
out=$(mvn -q -B -o compile 2>&1) || { echo "$out"; exit 1; }
main=$1; shift
case "$main" in edu.*|com.*|*standin.*|ptyseismometer.*) ;; *) main=edu.valrotra.epo.jamaseis.$main ;; esac
exec java ${JAVA_OPTS:-} -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@"
