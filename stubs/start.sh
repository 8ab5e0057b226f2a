#!/usr/bin/env bash
# Starts the stand-in host (stubs/, standing in for Minecraft 1.21.1 with NeoForge) with Chat Better
# loaded, from the repository root: builds when sources changed, puts stubs/bin first on PATH (the
# stand-in file-dialog program) and runs under xvfb-run when there is no X display. Commands are read
# one per line from stdin; arguments go to the start (--gameDir <dir>, default run/).
set -euo pipefail
cd "$(dirname "$0")/.."
build="${STANDIN_BUILD_DIR:-$PWD/target}"
cp_file="$build/start-classpath.txt"
if [ ! -f "$cp_file" ] || [ -n "$(find src/main stubs pom.xml -newer "$cp_file" -print -quit)" ]; then
    mvn -B -q -Dstyle.color=never compile dependency:build-classpath -Dbuild.dir="$build" -Dmdep.includeScope=runtime -Dmdep.outputFile="$cp_file" >&2
fi
export PATH="$PWD/stubs/bin:$PATH"
run=(java -cp "$build/classes:$(cat "$cp_file")" net.minecraft.client.main.Main "$@")
if [ -z "${DISPLAY:-}" ]; then exec xvfb-run -a "${run[@]}"; else exec "${run[@]}"; fi
