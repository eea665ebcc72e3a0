#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/{main,test}): their classes.jar goes into the class
# path (target/classes, target/test-classes), their res into aapt's call, which makes the R classes
# and the resource package that Robolectric loads.
set -euo pipefail
target=$1
framework_res=$2
base=$(dirname "$target")
packages="com.xm.uilibrary:com.example.libfisheye"
res_args=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    dir=$target/aar-unpacked/$scope/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$aar")
      if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id name="x"/> shorthand
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      fi
    fi
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
      fi
    fi
  done
done
rm -rf "$classes/META-INF" "$target/classes/META-INF"
mkdir -p "$target/generated-sources/r" "$target/android"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework_res" \
  -S "$base/src/main/res" "${res_args[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/android/resources.ap_"
