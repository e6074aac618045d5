#!/usr/bin/env bash
# Developer check: compile every main source (src/main/java, stubs/java, R) with javac into $1
# (default /tmp/check-$USER) without touching target/classes; errors go to $1/errors.txt.
# Needs one `mvn -q generate-sources` first (AARs unpacked, target/cp.txt from dependency:build-classpath).
cd "$(dirname "$0")/.."
out=${1:-/tmp/check}; mkdir -p "$out/classes" "$out/r"
aapt package -f -m --auto-add-overlay -J "$out/r" -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $(for d in target/aar/*/res; do case $d in *support-*|*appcompat-v7*|*customtabs*|*exifinterface*) ;; *) [ -n "$(ls -A $d)" ] && echo "-S $d";; esac; done) \
  --extra-packages $(for d in target/aar/*; do case $d in *support-*|*appcompat-v7*|*customtabs*|*exifinterface*) ;; *) [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1;; esac; done | paste -sd:) > "$out/aapt.txt" 2>&1 || { cat "$out/aapt.txt"; echo "aapt failed"; }
find src/main/java stubs/java "$out/r" -name '*.java' 2>/dev/null > "$out/files.txt"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$out/classes" -cp "target/classes:$(cat target/cp.txt)" @"$out/files.txt" > "$out/errors.txt" 2>&1
grep -c 'error:' "$out/errors.txt"
