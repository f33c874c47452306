#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): unpacks the AARs that javac cannot read,
# makes R and the resource package with Debian's aapt, and writes Robolectric's test_config.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp" \
         "$target/generated-test-resources/robolectric/com/android/tools"

res_args=(-S "$base/src/main/res")
unpack() { # $1: folder of .aar files, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        out="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$out"; mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ "$2" = "$target/classes" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            res_args+=(-S "$out/res")
        fi
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages androidx.appcompat -F "$target/abuding.ap_"

cat > "$target/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/abuding.ap_
android_custom_package=com.seltario.abuding
EOF
