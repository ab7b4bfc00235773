#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars (classes into target/classes, test AARs into
# target/test-classes), then builds the resource table and R classes with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar
res=() pkgs=(app.suite.editor com.jrummyapps.android.downloader)
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the sliding panel library is built on the old support library: point it at androidx
python3 build/jetify.py $T/classes/com/sothree
for aar in $T/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar/test-$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/test-aar-classes -x 'META-INF/*' || [ $? -eq 11 ]; }
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/res.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
