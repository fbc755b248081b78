#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path (target/classes), links the app's resources together with theirs through
# Debian's aapt (R.java for the app and for each library package, and target/resources.ap_), and
# writes the config through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
U=$T/aars/unpacked
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$U/${name%-[0-9]*}
    unzip -qo "$aar" -d "$dir"
    # androidx.test:monitor comes with Robolectric: surefire puts its classes.jar on the test class path.
    [ "${name%-[0-9]*}" = monitor ] && continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        case ${name%-[0-9]*} in
            refresh-*) java -cp "$T/tools/*" tools/Jetify.java "$jar" "$T/classes" ;;
            *) unzip -qo "$jar" -d "$T/classes" ;;
        esac
    done
    if [ -d "$dir/res" ]; then
        # aapt (v1) refuses <id name="x"/> in values.
        [ -f "$dir/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.qualeto
PROPS
