#!/usr/bin/env bash
# Called by the build (maven-antrun-plugin, generate-sources).
# 1. unpack every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#    into target/aar/{main,test}/<name>/ and put its classes.jar (+ libs/*.jar) into
#    target/classes (main) or target/test-classes (test);
# 2. run aapt ONCE over the app res + every AAR res to produce the binary resources APK
#    Robolectric loads, and R.java for the app package and every AAR package, so all ids agree.
# usage: android-prep.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
B=$1; T=$2; FW=$3
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
unz() { # unz <zip> <dest>
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2"; local z; z=$(readlink -f "$1"); (cd "$2" && jar xf "$z"); fi
}
for scope in main test; do
  case $scope in main) CLS=$T/classes;; test) CLS=$T/test-classes;; esac
  mkdir -p "$CLS"
  for aar in "$T"/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$T/aar/$scope/$n
    m=$CLS/META-INF/aar-extracted/$n   # marker lives beside the classes, so a wiped target/classes re-extracts
    if [ ! -f "$m" ] || [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unz "$aar" "$d"
      [ -f "$d/classes.jar" ] && unz "$d/classes.jar" "$CLS"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unz "$j" "$CLS"; done
      mkdir -p "$(dirname "$m")"; touch "$m"
      # AGP 8 AARs use aapt2-only shorthand <id name="x"/>; Debian's aapt (aapt1) wants <item type="id">
      # framework-res.apk from Debian is API 29: android:lStar (API 31) is the only framework attr
      # the AndroidX res here uses that it lacks; drop it (R field re-added as alias below).
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
      fi
      touch "$d/.done"
    fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

APK=$T/resources.ap_; RDIR=$T/generated-sources/r
if [ -f "$APK" ] && [ -d "$RDIR" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$T/aar" -newer "$APK" -print -quit)" ]; then
  echo "android-prep: resources up to date"; exit 0
fi
pkgs=(); sargs=()
for d in "$T"/aar/main/* "$T"/aar/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ]; then sargs+=(-S "$d/res"); fi
done
rm -rf "$RDIR"; mkdir -p "$RDIR"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${sargs[@]}" \
  -I "$FW" \
  -J "$RDIR" --custom-package bike.x \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$APK"
# alias the dropped styleable index so androidx.core code linking R.styleable.ColorStateListItem_android_lStar still links
find "$RDIR" -name R.java -exec sed -i -E \
  's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' {} +
echo "android-prep: R for app + ${#pkgs[@]} library packages, $(( ${#sargs[@]} / 2 )) library res dirs -> $APK"
