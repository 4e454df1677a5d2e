#!/bin/sh
# Builds the theme stand-ins (each folder here named after its package) into $1/<package>.apk.
set -e
out="${1:?usage: build.sh OUTPUT_DIR}"
here="$(cd "$(dirname "$0")" && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out"
for pkg in com.lge.launcher2 com.lge.launcher2.theme.mint; do
    aapt package -f -M "$here/$pkg/AndroidManifest.xml" -S "$here/$pkg/res" -I "$framework" \
        -F "$out/$pkg.apk"
done
