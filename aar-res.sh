#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources) in the project dir, after
# maven-dependency-plugin copied every AAR to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
# 1) classes.jar (+ libs/*.jar) of each AAR -> target/classes (test-scope AARs -> target/test-classes)
# 2) ONE aapt call over app res + every AAR's res/ (app first = highest priority):
#    R.java for the app package and for every AAR package with a non-empty R.txt
#    -> target/generated-sources/r, and the compiled resources -> target/resources.ap_ (for Robolectric)
set -euo pipefail
T=target; GEN=$T/generated-sources/r; X=$T/aar-x
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$T/classes" "$T/test-classes"
res=(-S src/main/res); pkgs=()
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/classes; if [ "$scope" = test ]; then out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
