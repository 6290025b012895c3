#!/usr/bin/env bash
# Build step run by Maven in generate-sources: makes com.callalin.npaccount.R and the resource APK
# with Debian's aapt, unpacks the classes.jar of each AAR dependency, and writes the Robolectric
# test config that points at the resource APK.
set -euo pipefail
target=$1
mkdir -p "$target/generated-sources/r" "$target/aar-jars" "$target/test-classes/com/android/tools"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unzip -p "$aar" classes.jar > "$target/aar-jars/$name.jar"
done
echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
