#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar and target/aar-test.
# Unpacks each AAR (its classes into target/classes, or target/test-classes for test AARs), links
# the app's res/ with theirs through Debian's aapt into target/app.ap_, writes the AARs' R sources
# to target/generated-sources/r, and tells Robolectric where the .ap_ and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

for aar in "$t"/aar-test/*.aar; do
  unzip -qo "$aar" classes.jar -d "$t/aar-x/test"
  unzip -qo "$t/aar-x/test/classes.jar" -d "$t/test-classes"
done

res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

# This aapt rejects three things in these resources: <id name=…>, a format on an android: attr,
# and forward references to ids in layouts.
find "$t/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$t/aar-x" -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app.ap_"
# The committed R.java of the app stays; aapt's copy would clash with it.
rm "$t/generated-sources/r/ua/kh/bestchangewidget/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ua.kh.bestchangewidget
EOF
