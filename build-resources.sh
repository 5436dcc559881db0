#!/bin/bash
# Run by Maven in generate-sources: javac can't read .aar files, and Android's resources need aapt.
# 1. unpacks each aar of target/deps, its classes into target/classes;
# 2. aapt writes R.java for the app and each library, and the resource package Robolectric reads;
# 3. copies OpenCV's Linux native library for this machine to target/native/libopencv_java3.so.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native
RES=()
PKGS=()
for aar in $T/deps/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r ${EXTRA:+--extra-packages "$EXTRA"} -F $T/resources.ap_

case "$(uname -m)" in
    aarch64|arm64) arch=ARMv8 ;;
    *) arch=x86_64 ;;
esac
unzip -q -o -j $T/deps/opencv-4.9.0-0.jar "nu/pattern/opencv/linux/$arch/libopencv_java490.so" -d $T/native
mv -f $T/native/libopencv_java490.so $T/native/libopencv_java3.so
