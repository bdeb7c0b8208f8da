#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, which is on the compile
# and test class paths), compiles their resources and the app's with aapt2, links them into target/resources.apk
# and writes R.java for the app and every library package, plus Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
pkg=com.dranomex.leader.biot
mkdir -p "$t/classes" "$t/aar" "$t/aapt" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
stamp="$t/aapt/.libs-done"
# unpack again when the set of AARs changed
[ -f "$stamp" ] && [ "$(cat "$stamp")" != "$(ls "$t/aars")" ] && rm -f "$stamp"
fresh=0; [ -f "$stamp" ] || fresh=1
links=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ "$fresh" = 1 ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/aapt/$name.zip"
    fi
  fi
  [ -f "$t/aapt/$name.zip" ] && links+=(-R "$t/aapt/$name.zip")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
ls "$t/aars" > "$stamp"

# -I: API 32's resources.arsc with framework-res.apk's manifest, stored uncompressed
android="$t/android/android.zip"
if [ ! -f "$android" ]; then
  tmp=$(mktemp -d)
  unzip -qo "$t/android/android-all-32.jar" resources.arsc -d "$tmp"
  unzip -qo /usr/share/android-framework-res/framework-res.apk AndroidManifest.xml -d "$tmp"
  (cd "$tmp" && zip -q0 "$android" resources.arsc AndroidManifest.xml)
  rm -rf "$tmp"
fi

rm -f "$t/aapt/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$t/aapt/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt2 link --auto-add-overlay "${links[@]}" -R "$t/aapt/app.zip" --manifest "$root/src/main/AndroidManifest.xml" \
  -I "$android" --java "$t/generated-sources/r" --extra-packages "$extra" -o "$t/resources.apk"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
