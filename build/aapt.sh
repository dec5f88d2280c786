#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes into target/classes, runs Debian's aapt over src/main/res plus
# every AAR's res into R.java and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
framework=$1
t=$2
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
if [ ! -e $t/aar/.done ]; then
    rm -rf $t/aar
    for f in $t/aars/*.aar; do
        d=$t/aar/$(basename "$f" .aar)
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'
        done
    done
    touch $t/aar/.done
fi
res=() pkgs=()
for d in $t/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$extra"
# aapt's javadoc comments make javac slow; they carry nothing.
find $t/generated-sources/r -name R.java -exec sed -i '/^ *\/\*\*/,/\*\//d; /^ *\/\//d' {} +
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=best.edtphoto.kidspolice_photo_suit
P
