#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the classes of each AAR that Maven copied to
# target/aar into target/classes, and runs Debian's aapt on src/main/res and the AARs' res/ to make R (for the
# app and every library package) and target/resources.apk, which Robolectric loads.
set -euo pipefail
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/aar-res $t/generated-sources/r $t/classes
res=()
pkgs=()
for aar in $t/aar/*.aar; do
    dir=$t/aar-res/$(basename "$aar" .aar)
    unzip -qqo "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no aapt2-only <id name="x"/>
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk
