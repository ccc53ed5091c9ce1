#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars: unpacks their classes
# into target/classes, links the app's and the libraries' resources with Debian's aapt2, writes R
# for the app and for each library package whose classes use their own R, and tells Robolectric
# where the linked resources are.
set -euo pipefail
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/flat" "$t/classes/com/android/tools" "$t/generated-sources/r"
libraries=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar) dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/flat/$name.flat.zip"
        libraries+=(-R "$t/flat/$name.flat.zip")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    if unzip -p "$dir/classes.jar" | grep -c "${package//.//}/R\\$" >/dev/null; then
        packages+=("$package")
    fi
done
aapt2 compile --dir src/main/res -o "$t/flat/app.flat.zip"
aapt2 link -o "$t/app.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --java "$t/generated-sources/r" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libraries[@]}" -R "$t/flat/app.flat.zip"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.uc.rdcidadecamaqua
EOF
