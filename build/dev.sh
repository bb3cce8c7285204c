#!/usr/bin/env bash
# Developer loop outside Maven, in a private folder, so that several people can build the shared tree at once:
# makes R, compiles the largest subset of src/main/java + stubs/java that compiles (files with errors and
# those that need them are left out and listed), compiles src/test/java likewise, then runs the named
# test classes under Robolectric with JUnit.
# usage: build/dev.sh WORKDIR [TestClass ...]     (errors: WORKDIR/errors.txt, left out: WORKDIR/excluded.txt)
set -uo pipefail
W=$(mkdir -p "$1" && cd "$1" && pwd); shift
base=$(cd "$(dirname "$0")/.." && pwd)
cpfile=/tmp/wesecure-test-classpath.txt
if [ ! -s "$cpfile" ]; then
  (cd "$base" && mvn -q -B -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$cpfile" >/dev/null)
fi
mkdir -p "$W/aars"
for a in $(tr ':' '\n' < "$cpfile" | grep '\.aar$'); do cp -n "$a" "$W/aars/"; done
jars=$(tr ':' '\n' < "$cpfile" | grep -v '\.aar$' | paste -sd:)
rm -rf "$W/generated-sources" "$W/classes" "$W/test-classes"
bash "$base/build/prepare.sh" "$W" >/dev/null || { echo "aapt failed"; exit 1; }
cp -r "$W/classes" "$W/support-classes"
subset() { # $1 = list of sources, $2 = out dir, $3 = class path; leaves the compiling subset in $2
  local list=$1 out=$2 cp=$3 i
  : > "$list.excluded"
  for i in $(seq 1 20); do
    rm -rf "$out.tmp"; mkdir -p "$out.tmp"
    if javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -d "$out.tmp" -cp "$cp" @"$list" > "$list.log" 2>&1; then
      cp -r "$out.tmp/." "$out/"; return 0
    fi
    [ "$i" = 1 ] && cp "$list.log" "$list.errors"
    grep -oE '^/[^:]+\.java' "$list.log" | sort -u > "$list.bad"
    [ -s "$list.bad" ] || { cat "$list.log"; return 1; }
    cat "$list.bad" >> "$list.excluded"
    grep -vxF -f "$list.bad" "$list" > "$list.next"; mv "$list.next" "$list"
  done
}
find "$base/src/main/java" "$base/stubs/java" "$W/generated-sources/r" -name '*.java' 2>/dev/null | sort > "$W/main.list"
subset "$W/main.list" "$W/classes" "$jars:$W/support-classes"
cp "$W/main.list.errors" "$W/errors.txt" 2>/dev/null || : > "$W/errors.txt"
sed "s|^$base/||" "$W/main.list.excluded" | sort > "$W/excluded.txt"
echo "main: $(wc -l < "$W/main.list") files compile, $(wc -l < "$W/excluded.txt") left out (excluded.txt, errors.txt)"
mkdir -p "$W/test-classes"
if [ -d "$base/src/test/java" ]; then
  find "$base/src/test/java" -name '*.java' | sort > "$W/test.list"
  subset "$W/test.list" "$W/test-classes" "$jars:$W/classes"
  [ -s "$W/test.list.excluded" ] && { echo "tests left out:"; sed "s|^$base/||" "$W/test.list.excluded"; cat "$W/test.list.errors" | head -40; }
  [ -d "$base/src/test/resources" ] && cp -r "$base/src/test/resources/." "$W/test-classes/"
fi
[ $# -gt 0 ] || exit 0
cd "$base" && java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$W/native" \
  -Djdk.net.hosts.file="$base/stubs/hosts" \
  -cp "$W/test-classes:$W/classes:$jars:$W/aars/monitor-classes.jar" org.junit.runner.JUnitCore "$@"
