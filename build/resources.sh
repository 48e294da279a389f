#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aars (main) and target/test-aars (tests) on the class
# path, then links the app's resources with theirs using Debian's aapt into target/resources.ap_,
# with R classes for every library package, and tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AAR folders, $2: classes folder; the tests' AARs that main has are skipped
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        d=$(dirname "$aar")
        [ "$1" != "$T/aars" ] && [ -d "$T/aars/${d##*/}" ] && continue
        d=$d/x
        [ -d "$d" ] || unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aars" "$T/classes"
[ -d "$T/test-aars" ] && unpack "$T/test-aars" "$T/test-classes"

# aapt v1 reads neither <id name="x"/> nor format= on android: attrs in library values.
find "$T"/aars/*/x/res -path '*/values*/*.xml' -exec perl -pi -e \
    's/<id name=/<item type="id" name=/g; s{(<attr\b[^>]*"android:[^>]*>)}{$1 =~ s/\s+format="[^"]*"//r}ge' {} +

# android:lStar (API 31) is missing from the API 29 framework-res: a one-attr "android" package.
L=$T/lstar
mkdir -p "$L/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$L/res/values/lstar.xml"
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L/lstar.apk"

res=(-S src/main/res) pkgs=()
for d in "$T"/aars/*/x; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
R=$T/generated-sources/r
mkdir -p "$R"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$FW" -I "$L/lstar.apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$R" -F "$T/resources.ap_" 2>&1 | { grep -v 'resource 0x01010647' || true; }
# The committed R classes keep their ids (public.xml pins them) and are the ones compiled.
rm -f "$R/com/ixtelor/R.java" "$R/androidx/recyclerview/R.java"

C=$T/test-classes/com/android/tools
mkdir -p "$C"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixtelor\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$C/test_config.properties"
