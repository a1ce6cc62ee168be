#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): unpacks every AAR of the dependency tree,
# puts its classes on the class path, runs aapt over the app's and the AARs' resources to make
# R (final ids) and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aars; unpacked=$out/aar-unpacked; gen=$out/generated-sources/r
mkdir -p "$unpacked" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
stamp=$out/aar-unpacked/.done
# unpack again whenever the set of AARs changes
[ -f "$stamp" ] && [ "$(cat "$stamp")" = "$(ls "$aars")" ] || rm -f "$stamp"
res_args=(); packages=(com.valravik.android com.renriro.composer com.adobe.creativesdk.foundation.auth com.amazon.geo.mapsv2.res)
for f in "$aars"/*; do
  name=$(basename "$f"); dir=$unpacked/${name%.*}
  if [ ! -f "$stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$f")
    [ "${name##*.}" = aar ] && for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$out/classes" && unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null) || [ $? -eq 11 ]; fi
    done
  fi
  case $name in
    *.apklib) # only the two classes the app uses; the others need an older framework
      src=$out/apklib/viewpagerindicator/src/com/viewpagerindicator; rm -rf "$out/apklib/viewpagerindicator"; mkdir -p "$src"
      cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$src"/;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
ls "$aars" > "$stamp"
manifest=$top/src/main/AndroidManifest.xml
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.paptap.pt318311$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$extra" >/dev/null
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.paptap.pt318311
PROPS
# a self-signed certificate for localhost, presented by the server stand-in and trusted by the tests
if [ ! -f "$out/stub-server.p12" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$out/stub-server.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
