#!/bin/sh
# Run by Maven (generate-sources) from the project folder: unpacks the AAR libraries that
# copy-dependencies left in target/aar, puts their classes into target/classes, and links the app's
# res with theirs through Debian's aapt, writing R for the app and for every library package.
# Usage: build/android.sh <jar tool> <framework-res.apk>
set -e
jar=$1
framework=$2
aars=target/aar
rm -rf target/classes target/generated-sources/r
mkdir -p target/classes target/generated-sources/r
res="-S src/main/res"
packages=""
for aar in $aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "../$(basename "$aar")")
    case $(basename "$dir") in
        androidx.test.*) continue ;;   # test-only: surefire adds its classes.jar itself
    esac
    for lib in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd target/classes && "$jar" xf "../../$lib")
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$package"
    fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml $res \
    --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
