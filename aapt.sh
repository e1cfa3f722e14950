#!/usr/bin/env bash
# Build step, run by Maven in generate-sources with framework-res.apk and the build folder: unzips the
# AARs that Maven copied into <build>/aars and puts their classes into <build>/classes (test-only
# AARs into <build>/test-classes), then makes R and the resource table with one aapt call for the
# manifest package, com.cleversolutions.targetad and every AAR package with resources.
set -e
T=$2
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=com.cleversolutions.targetad
for a in "$T"/aars/*.aar; do
  d="$T"/aars/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x "META-INF/*" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
# AARs that only the tests use (androidx.test) go to the test classes.
for a in "$T"/aars-test/*.aar; do
  if [ ! -f "$T/aars/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > "$T/test.jar"; unzip -qo "$T/test.jar" -x "META-INF/*" -d "$T/test-classes"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs" --non-constant-id
