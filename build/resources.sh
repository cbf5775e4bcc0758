#!/usr/bin/env bash
# Build step (generate-sources): puts the unpacked AARs' classes on the class paths, prepares their
# res/ for Debian's aapt, links the app's resources into target/resources.ap_ and the R classes, and
# writes the properties file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name/"
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  test_only=false
  case "$name" in monitor|espresso-idling-resource) test_only=true ;; esac
  dest="$T/classes"; if $test_only; then dest="$T/test-classes"; fi
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if $test_only; then continue; fi
  if [ -d "$dir/res" ]; then
    out="$T/aar-res/$name"
    if [ ! -d "$out" ]; then
      cp -r "$dir/res" "$out"
      # This aapt wants an id declared before it is used.
      grep -rl '"@id/' "$out" | xargs -r sed -i 's/"@id\//"@+id\//g' || true
      # nor reads the <id> tag of newer libraries.
      grep -rl '<id name=' "$out" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
      # It needs constraintlayout 2 attributes, which constraintlayout 1.1.3 lacks.
      rm -f "$out/layout/material_timepicker_dialog.xml"
    fi
    res_args+=(-S "$out")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
packages+=(com.vivo.localehelper)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
base=$(pwd)
cat >"$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.vivo.notes
PROPS
