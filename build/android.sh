#!/usr/bin/env bash
# Android steps Maven has no plugin for: unpack the AARs, make R with Debian's aapt,
# pack the resources for Robolectric, and build the native stand-ins in stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools $T/native
resdirs=()
pkgs=()
for aar in $T/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
    fi
    case "$name" in support-*|appcompat-v7-*|customtabs-*|exifinterface-*|animated-vector-drawable-*) continue;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml -I $FW \
    -S src/main/res "${resdirs[@]}" -A src/main/assets \
    ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(readlink -f $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ed.happlyhome
PROPS
# native stand-ins: one shared library per name that the app loads
if [ -d stubs/native ]; then
    JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    for c in stubs/native/*.c; do
        [ -e "$c" ] || continue
        lib=$(basename "$c" .c)
        out=$T/native/lib$lib.so
        if [ ! -f "$out" ] || [ "$c" -nt "$out" ]; then
            gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$out" "$c" -lpthread
        fi
    done
fi
