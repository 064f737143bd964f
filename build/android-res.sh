#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: the AARs are unpacked, their classes go into target/classes,
# Debian's aapt makes R (for the app and each library package) and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
target=$top/target
aars=$target/aar
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/assets" "$classes/com/android/tools"

packages=()
res=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! "$dir" -nt "$aar" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
        # Debian's aapt (v1) reads neither <id name=".."/> nor a format on a framework attribute
        find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        # nor a layout's reference to an id that the file declares further down
        find "$dir" -path '*/res/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    fi
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd "$classes" && jar xf "$lib"); done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$classes/META-INF/"*.SF "$classes/META-INF/"*.RSA "$classes/META-INF/"*.DSA

extra=$(IFS=:; echo "${packages[*]}")
{ aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$target/android-all-14.jar" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" 2>&1; } | { grep -v 'nothing matches overlay file' || true; }

cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.fentalio.dqt
PROPS
