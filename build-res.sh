#!/bin/bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar (main) and
# target/aar-test (test only). Unpacks them, puts their classes on the class path (target/classes, target/test-classes),
# runs aapt to make R.java + the resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD T=$PWD/target
for scope in aar:classes aar-test:test-classes; do
  mkdir -p "$T/${scope#*:}"
  for aar in "$T/${scope%:*}"/*.aar; do
    if [ -f "$aar" ]; then rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"; fi
  done
  for jar in "$T/${scope%:*}"/*/classes.jar "$T/${scope%:*}"/*/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/${scope#*:}"; fi
  done
done
res=() pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.renravel.earnquick
P
