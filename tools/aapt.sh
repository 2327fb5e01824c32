#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that Maven copied into <aar dir> (its classes.jar and libs/*.jar
# into target/classes, where Kotlin, javac and the tests find them), then makes R (com.obnevio.R,
# com.evernote.android.multishotcamera.R and each AAR's R) and the resources apk with Debian's aapt from src/main/res
# and the AARs' res/, and writes Robolectric's test_config.properties.
# Usage: tools/aapt.sh <aar dir> <framework-res.apk>
set -euo pipefail
aars=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
work=$target/aapt; gen=$target/generated-sources/aapt; cfg=$target/generated-test-resources/aapt/com/android/tools
# target/classes starts empty each build, so that no class of a file since moved to pending/ stays behind
rm -rf "$work" "$gen" "$target/classes"; mkdir -p "$work/res" "$gen" "$cfg" "$target/classes"
args=(); packages=(com.evernote.android.multishotcamera)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/aar/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # Debian's aapt (Android 10) does not take three forms that newer AARs use: rewrite them in the copy
  find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<declare-styleable\b.*?<\/declare-styleable>)/ my $s = $1; $s =~ s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g; $s =~ s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g; $s /gse' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  args+=(-S "$dir/res"); packages+=("$pkg")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$work/resources.ap_" --extra-packages "$extra"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=com.obnevio
CFG
