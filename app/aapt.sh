#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and every library's res/: writes R for the app and for each library
# package, the resources apk, and the test_config.properties through which Robolectric loads both.
set -euo pipefail
main=$1 aars=$2 target=$3
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install -y android-framework-res" >&2; exit 1; }
res=() packages=()
for lib in "$aars"/*/; do
  has_res=false
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && has_res=true && res+=(-S "$lib/res")
  if $has_res || [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/aapt" "$target/aapt" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -I "$framework" \
  -S "$main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=com.belbetix.fusefm
PROPS
