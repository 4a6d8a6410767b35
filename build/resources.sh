#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes into target/classes, links the app's and the libraries' resources with
# Debian's aapt v1 and writes the R classes of the libraries and Robolectric's test config.
# Argument: the framework-res.apk to link against.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
top=$PWD
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/ids"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/ids/values" "$t/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar-x/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither <id name="x"/> nor a format on an android: attr.
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g'
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# Every library id and every id that public.xml pins, declared ahead of any @id reference.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    { cat "$t"/aar-x/*/R.txt 2>/dev/null | awk '$2 == "id" { print $3 }'
      sed -n 's/.*type="id" name="\([^"]*\)".*/\1/p' src/main/res/values/public.xml; } \
        | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$t/ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.pelvenor.sdhandsome$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -S "$t/ids" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
# The checked-in R.java is the app's R; public.xml gives its ids to the linked resources.
rm -f "$t/generated-sources/r/com/pelvenor/sdhandsome/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.pelvenor.sdhandsome
PROPS
