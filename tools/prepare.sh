#!/bin/bash
# Runs in Maven's generate-sources phase: unpacks the support library's aar files, makes every R
# class and target/resources.ap_ with aapt, and builds the native service's stand-in library.
# Arguments: the target folder and the JDK's home.
set -euo pipefail
target=$1
java_home=$2
base=$(dirname "$0")/..

main_cp=$(cat "$target/classpath-main.txt")
res_args=()
packages=com.android.systemui
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"
for aar in $(tr ':' '\n' < "$target/classpath-test.txt" | grep '\.aar$'); do
    # The group's last part keeps runtime-1.1.1.aar of two groups apart.
    group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
    dir="$target/aar/$group-$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [[ ":$main_cp:" == *":$aar:"* ]]; then
        out="$target/classes"
        if [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    else
        out="$target/test-classes"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$packages"

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    "$base/stubs/native/dlbnativeservice.c" -o "$target/native/libdlbnativeservice.so"
