#!/bin/bash
# Android build step for Maven (phase generate-sources), after copy-dependencies put the AARs in target/aars:
# unpacks each AAR, puts its classes.jar into target/classes, runs Debian's aapt over the app's and the
# AARs' resources (R for in.org.garnoria.slbus, in.org.garnoria.buscom and every AAR package), writes the
# manifest under the build's application id and the config Robolectric reads.
# Usage: android-resources.sh APPLICATION_ID
set -euo pipefail
APP_ID=${1:-in.org.garnoria.smartliving_Pro}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=(in.org.garnoria.buscom)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt is older than these AARs: it reads ids declared as items only
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the manifest under the build's application id; R stays in.org.garnoria.slbus
sed "s/package=\"in.org.garnoria.slbus\"/package=\"$APP_ID\"/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml --custom-package in.org.garnoria.slbus \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=in.org.garnoria.slbus
CFG
