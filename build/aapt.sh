#!/usr/bin/env bash
# The resource step: Debian's aapt (v1) links the app's res/ over the res/ of every AAR against the framework of
# /usr/share/android-framework-res, writes R for the app and for each library package, the resources apk that
# Robolectric loads, and Robolectric's test_config.properties.
# usage: aapt.sh <project root> <app module target dir> <android-libs exploded dir>
set -euo pipefail
root=$1; target=$2; exploded=$3
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$root/src/main/AndroidManifest.xml
out=$target/generated-sources/r
rm -rf "$out"; mkdir -p "$out" "$target/test-classes/com/android/tools"
args=(-S "$root/src/main/res")
packages=()
for dir in "$exploded"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.lorriro.sketchatrack$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework" "${args[@]}" \
    -J "$out" --extra-packages "$extra" -F "$target/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, an attribute of API 31 that this framework lacks
# (its declaration was dropped from the unpacked values): it gets the index of the library's own lStar.
find "$out" -name R.java -exec grep -l 'ColorStateListItem_lStar' {} + | while read -r r; do
    grep -q 'ColorStateListItem_android_lStar' "$r" || sed -i -E \
        's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$r"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorriro.sketchatrack
PROPS
