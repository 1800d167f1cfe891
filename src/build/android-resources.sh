#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into BUILD/aars (their classes onto the class paths) and links
# the app's and the AARs' resources with Debian's aapt2 into BUILD/resources.ap_, the resource apk
# Robolectric loads. Every resource keeps the id the committed R.java gives it (--stable-ids); the
# library packages' R classes go to BUILD/generated-sources/r. Usage: android-resources.sh BUILD
set -euo pipefail
B=$1
APP=com.brisavan.reader.viewer
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
log=$B/aapt2.log
: > "$log"
trap 'echo "android-resources.sh failed; see $log:" >&2; tail -40 "$log" >&2' ERR

unpack() { # unpack KIND: each AAR of BUILD/aars/KIND into BUILD/aar/KIND/NAME, its jars into CLASSES
  local kind=$1 classes=$2 stamp="$B/aar/$1.stamp"
  local list; list=$(ls "$B/aars/$kind" 2>/dev/null | grep '\.aar$' || true)
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ]; then return; fi
  rm -rf "$B/aar/$kind" "$classes"; mkdir -p "$B/aar/$kind" "$classes"
  for f in $list; do
    [ "$kind" = test ] && [ -f "$B/aars/main/$f" ] && continue
    local d="$B/aar/$kind/${f%.aar}"
    mkdir -p "$d"; (cd "$d" && jar xf "$B/aars/$kind/$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    if [ "$kind" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$d/res.flat.zip" >>"$log" 2>&1
    fi
  done
  rm -rf "$classes/META-INF"
  echo "$list" > "$stamp"
}
unpack main "$B/aar-classes"
unpack test "$B/aar-test-classes"

# R.java's ids, as aapt2 stable ids (a style field such as Theme_X names the resource Theme.X).
awk -v pkg="$APP" '
  /public static final class [a-z]+ /{ type=$5; next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name=$5; if (type == "style") gsub(/_/, ".", name)
    sub(/;/, "", $7); printf "%s:%s/%s = 0x%08x\n", pkg, type, name, $7
  }' "src/main/java/com/brisavan/reader/viewer/R.java" > "$B/stable-ids.txt"

rm -rf "$B/res-app.flat.zip" "$B/r-java" "$B/generated-sources/r" "$B/assets"
mkdir -p "$B/r-java" "$B/generated-sources/r" "$B/assets"
aapt2 compile --dir src/main/res -o "$B/res-app.flat.zip" >>"$log" 2>&1

overlays=() packages=()
for d in "$B"/aar/main/*/; do
  [ -f "$d/res.flat.zip" ] && overlays+=(-R "$d/res.flat.zip")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$B/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$B/assets/"
extra=$(IFS=:; echo "${packages[*]}")

aapt2 link -o "$B/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$B/res-app.flat.zip" --auto-add-overlay -A "$B/assets" \
  --stable-ids "$B/stable-ids.txt" --non-final-ids --java "$B/r-java" --extra-packages "$extra" \
  >>"$log" 2>&1
# The app's own R is the committed one; the libraries' R classes are generated.
rm -f "$B/r-java/com/brisavan/reader/viewer/R.java"
cp -r "$B/r-java/." "$B/generated-sources/r/"

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$B/assets
android_custom_package=$APP
PROPS
