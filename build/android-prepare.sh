#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml).
# Env: BASEDIR TARGET APP_PACKAGE EXTRA_PACKAGES FRAMEWORK_RES
# 1. unzips each AAR that Maven resolved; its classes go into target/classes (test-only AARs into
#    target/test-classes), which Maven puts on the class paths;
# 2. runs aapt over src/main/res and the AARs' res: R.java for the app, for EXTRA_PACKAGES and for each
#    AAR's package, and target/resources.ap_;
# 3. writes com/android/tools/test_config.properties, where Robolectric looks for manifest and resources;
# 4. makes the replacement web-service server's certificate, truststore and hosts file (stub-server-cert.sh).
set -euo pipefail
shopt -s nullglob
cd "$BASEDIR"
AAR_MAIN="$TARGET/aar/main"
AAR_TEST="$TARGET/aar/test"
GEN="$TARGET/generated-sources/r"
APK="$TARGET/resources.ap_"
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$GEN"

explode() {  # $1 = dir holding *.aar, $2 = class output dir
  local a d j
  for a in "$1"/*.aar; do
    d="${a%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -qo "$j" -d "$2"
    done
  done
}
explode "$AAR_MAIN" "$TARGET/classes"
explode "$AAR_TEST" "$TARGET/test-classes"

# app res first (the first -S wins), then each AAR's res as an overlay
args=(-S src/main/res)
pkgs=(${EXTRA_PACKAGES//:/ })
for d in "$AAR_MAIN"/*/; do
  d="${d%/}"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then pkgs+=("$p"); fi
  fi
done
rm -f "$APK"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  "${args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$GEN" -F "$APK"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
P

bash "$BASEDIR/build/stub-server-cert.sh"
