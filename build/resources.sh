#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test-scope ones into target/test-classes)
# and runs aapt: R.java for the app and the support libraries, and the resource package Robolectric reads.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
res=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  case "$name" in
    monitor-*|espresso-*|junit-*|core-1*|runner-*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' > /dev/null 2>&1 || true
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$framework" \
  -S src/main/res "${res[@]}" \
  --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.transition:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4 \
  -J "$target/generated-sources/r" \
  -F "$target/toplay.ap_"
