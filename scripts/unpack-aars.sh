#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar/{main,test},
# puts their classes in target/classes or target/test-classes, then runs aapt once to make R
# (for the app and each AAR with resources) and the resource APK that Robolectric loads.
set -euo pipefail
target=$PWD/target
unpacked=$target/aar-unpacked
rm -rf "$unpacked"
res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt v1 does not know the aapt2-only <id name="x"/> tag
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
            res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done
mkdir -p "$target/generated-sources/r" "$target/android"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$target/android/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
PROPS
