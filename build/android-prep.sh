#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and links the app's
# res/ with the libraries' res/ by aapt, making the R classes and the resources APK Robolectric loads.
set -euo pipefail
base=$1 out=$2
assets="$out/merged-assets"
explode() { # $1 = folder of .aar files, $2 = class output folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
    done
  done
}
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$assets"
explode "$out/aar/main" "$out/classes"
explode "$out/aar/classes-only" "$out/classes"
explode "$out/aar/test" "$out/test-classes"
for a in "$base/src/main/assets" "$base/stubs/assets"; do # the first folder wins
  if [ -d "$a" ]; then cp -rn "$a/." "$assets/"; fi
done
args=(-S "$base/src/main/res")
if [ -d "$base/stubs/res" ]; then args+=(-S "$base/stubs/res"); fi
pkgs=()
for d in "$out"/aar/main/*/; do
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" -A "$assets" \
  -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.apk"
