#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks every AAR the build depends on (their paths come from
# target/aar-paths.txt), puts their classes into target/classes (those only the tests use, from
# target/test-aar-paths.txt, into target/test-classes), and runs Debian's aapt once over
# the app's resources and every AAR's res/: R classes go to target/generated-sources/r, the
# resource APK that Robolectric loads to target/resources.ap_. Skipped when no input changed.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$target/android-resources.stamp

command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
IFS=: read -r -a aars < "$target/aar-paths.txt" || true
IFS=: read -r -a test_aars < "$target/test-aar-paths.txt" || true

inputs=$( { printf '%s\n' "${aars[@]}" "${test_aars[@]}"; find src/main/res src/main/assets src/main/AndroidManifest.xml -type f -printf '%p %T@\n' 2>/dev/null || true; } | sort | md5sum)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$inputs" ] && [ -f "$target/resources.ap_" ] \
    && [ -d "$target/classes/androidx" ] && [ -d "$target/test-classes/androidx" ] \
    && [ -d "$target/generated-sources/r" ]; then
  exit 0
fi

rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=()
for aar in "${aars[@]}"; do
  dir="$target/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 does not take <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

for aar in "${test_aars[@]}"; do
  case ":${aars[*]}:" in *"$aar"*) continue ;; esac
  unzip -q -o -p "$aar" classes.jar > "$target/aars/test.jar"
  unzip -q -o "$target/aars/test.jar" -d "$target/test-classes"
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Where Robolectric finds the compiled resources (the file the Android Gradle plugin writes).
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.obrilio.batak
EOF
echo "$inputs" > "$stamp"
