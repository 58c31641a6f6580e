#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs that Maven resolved (classes onto the class path,
# resources to aapt), makes R and the resource apk with aapt, and writes Robolectric's test_config.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(pwd)
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/robolectric/com/android/tools"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" -F "$target/doctoronline.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/doctoronline.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.melderia.doctoronline
PROPS
