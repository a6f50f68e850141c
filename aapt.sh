#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks every AAR that Maven copied into target/aar, links
# the app's res/ with theirs, writes R for the app and each library package, a resource apk for
# Robolectric, and puts each AAR's classes.jar on the class path (target/classes).
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1 out=$2
res=(-S "$base/src/main/res") pkgs=()
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for a in "$out"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt (v1) reads ids only as <item type="id">
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# Robolectric reads the merged manifest and the resource apk from this file on the test class path
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.fenvetec
EOF
