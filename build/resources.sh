#!/usr/bin/env bash
# Makes what Gradle's Android plugin would: the aar classes on the class path, R for the app and
# every library, the resource package, and the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/robolectric/com/android/tools"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
    lib="${aar%.aar}"
    rm -rf "$lib" && mkdir -p "$lib" && (cd "$lib" && jar xf "../$(basename "$aar")")
    if [ -f "$lib/classes.jar" ]; then
        (cd "$t/classes" && jar xf "../../$lib/classes.jar")
    fi
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        # Debian's aapt 1 takes ids in library values only as <item type="id"/>
        find "$lib/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$lib/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=src/main/assets
android_custom_package=jalrevio.suara
PROPS
