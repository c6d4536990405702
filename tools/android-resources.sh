#!/usr/bin/env bash
# The Android Gradle plugin's part of the build, for Maven: unpacks each AAR's classes onto the
# class paths and compiles the app's and the libraries' resources with Debian's aapt into the
# resource apk and library R classes that Robolectric reads. Usage: android-resources.sh BASEDIR APPLICATION_ID
set -euo pipefail
base=$1; appid=$2; t=$base/target
gen=$t/generated-sources/aapt
rm -rf "$t/aar" "$gen"
mkdir -p "$t/aar" "$t/aapt" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
resargs=(); pkgs=()

unpack() { # AAR, class folder
  local d; d=$t/aar/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 (API 29) knows no resource folder past v30, no <id name=""/> and no android:lStar.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[1-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resargs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
for a in "$t"/aars/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aars/test/*.aar; do
  if [ ! -f "$t/aars/main/$(basename "$a")" ]; then unpack "$a" "$t/test-classes"; fi
done

# As the Android Gradle plugin does, the resource table and the manifest carry the application id
# while R stays in the code's package. aapt v1 rejects two attributes that Robolectric reads.
sed -e "s/package=\"com.dorrotec.islamicsleepwake\"/package=\"$appid\"/" \
  "$base/src/main/AndroidManifest.xml" > "$t/merged-manifest.xml"
sed -e 's/ android:dataExtractionRules="[^"]*"//' -e 's/ android:foregroundServiceType="specialUse"//' \
  "$t/merged-manifest.xml" > "$t/aapt/AndroidManifest.xml"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$t/aapt/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" -J "$gen" \
  --custom-package com.dorrotec.islamicsleepwake --extra-packages "$extra"
# The hand-written R.java stays the app's R.
rm -f "$gen/com/dorrotec/islamicsleepwake/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/merged-manifest.xml
android_custom_package=com.dorrotec.islamicsleepwake
CONF
