#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (Maven cannot unpack them itself), puts their
# classes into target/classes, and has Debian's aapt make R.java and the resource apk that
# Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
set -e
T="$1"; A="$T/aar"; cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/generated-sources/r"
RES=(); PKGS=()
for aar in "$A"/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 10 does not know <id name=".."/> in values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the app's assets, with jQuery from its WebJar where the web views load it
rm -rf "$T/assets"; mkdir -p "$T/assets/jquery"; cp -r src/main/assets/. "$T/assets/"
unzip -p "$T/webjars/jquery-1.11.1.jar" META-INF/resources/webjars/jquery/1.11.1/jquery.min.js > "$T/assets/jquery/jquery-1.11.1.min.js"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt also writes the app's permission names as a class com.norbera.common.Manifest, which the package of that name hides
rm -f "$T/generated-sources/r/com/norbera/common/Manifest.java"
