#!/bin/bash
# Usage: aapt.sh <project.build.directory> <project.basedir>
# Needs unzip, aapt and android-framework-res (apt). Unpacks target/aar/*.aar (copied by dependency:copy-dependencies),
# puts every classes.jar and libs/*.jar into target/classes, runs aapt over the app's res and every AAR's res,
# and writes Robolectric's test_config.properties.
set -euo pipefail
T="$1"; B="$2"
APP=com.renvato.forAll.time2021.rfdscdz
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aar/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP" | paste -sd: -)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
P
