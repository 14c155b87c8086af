#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that maven-dependency-plugin copied into
# target/aar/<main|test>, puts their classes on the class path and, for main, makes the app's and
# every library's R classes and the resource apk with Debian's aapt (usage: aars.sh main|test [framework-res.apk]).
set -euo pipefail
kind=$1
out=target/classes
[ "$kind" = test ] && out=target/test-classes
mkdir -p "$out"
res=()
packages=()
for aar in target/aar/"$kind"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 cannot read AAPT2's <id name="x"/> in values files.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
[ "$kind" = main ] || exit 0
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
