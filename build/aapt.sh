#!/bin/bash
# Run by Maven at generate-sources (see pom.xml), from the project root.
# Unpacks the AndroidX/Material aars that Maven copied to target/aars, puts their classes into
# target/classes, and compiles the app's res with theirs: R classes -> target/generated-sources/r,
# resource apk -> target/resources.ap_ (read by Robolectric through test_config.properties).
# Robolectric's own aars (target/test-aars) only get their classes unpacked into target/test-classes.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar, classes dir
    local dir="${1%.aar}"
    rm -rf "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done

res=(-S src/main/res)
pkgs=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir="${aar%.aar}"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
