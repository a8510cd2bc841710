#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to <target>/aars: the classes of classes.jar and libs/*.jar go to
# <target>/classes (so that Maven can put them on a class path), res/ and the manifest stay in <target>/exploded/<aar>
# for the resource step; values that Debian's aapt (v1) rejects are rewritten in those copies only.
set -euo pipefail
target=$1
stamp=$target/exploded/.stamp
list=$(ls "$target/aars")
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ]; then exit 0; fi
rm -rf "$target/exploded" "$target/classes"
mkdir -p "$target/exploded" "$target/classes"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/exploded/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
done
rm -rf "$target/classes/META-INF/versions" "$target/classes/module-info.class"
find "$target/classes/META-INF" -maxdepth 1 \( -name '*.SF' -o -name '*.RSA' -o -name '*.DSA' \) -delete 2>/dev/null || true
echo "$list" > "$stamp"
