#!/usr/bin/env bash
# Unpacks each AAR of $1 into its own folder under $2 (res/ and manifest, for aapt) and its class jars into $3.
# An AAR already unpacked in $4 (the app's test AARs against android-libs) is skipped.
set -euo pipefail
aars=$1 out=$2 classes=$3 done=${4:-$2}
mkdir -p "$out" "$classes"
command -v unzip >/dev/null || { echo "unzip is missing: apt-get install -y unzip" >&2; exit 1; }
for aar in "$aars"/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  [ -d "$done/$(basename "$aar" .aar)" ] && [ "$done" != "$out" ] && continue
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # aapt v1 knows no <id name="x"/> shorthand of aapt2
  for values in "$dir"/res/values*/*.xml; do
    [ -f "$values" ] && sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$values"
  done
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
done
exit 0
