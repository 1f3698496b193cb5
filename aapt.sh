#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks the AARs that the dependency plugin copied
# to target/aars, puts their classes where javac (main AARs) or the tests (test-only AARs) see
# them, and runs Debian's aapt over the app's and every library's resources to write the R classes
# and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    out="$t/test-classes"
    [ -f "$t/aars/main/$name.aar" ] && out="$t/classes"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" '*.class' -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J "$t/generated-sources/r" -F "$t/resources.ap_"
