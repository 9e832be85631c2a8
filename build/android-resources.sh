#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their jars into target/classes, makes R and target/app.ap_ with Debian's aapt, and writes
# the files Robolectric and the stand-in server's clients read.
set -euo pipefail
base="$1"
target="$base/target"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" \
  "$target/generated-test-resources/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# Packages of the stand-ins in stubs/ whose code reads an R of its own.
packages+=(com.wang.avi)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$extra"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.le4.market
PROPS

# The stand-in market server (stubs/server) answers for the hosts the app names: the app's JVM
# resolves them to this machine through this hosts file, and trusts the server's certificate.
cat > "$target/hosts" <<HOSTS
127.0.0.1 localhost api.appstore.example api.appmarket.example andmaster.appstore.example appstore.example www.appstore.example zhushou.appstore.example zhushou.market.example help.market.example www.market.example feedback.example update.umeng.example
HOSTS
mkdir -p "$target/server"
if [ ! -f "$target/server/market.p12" ]; then
  keytool -genkeypair -alias market -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.appmarket.example" -ext "SAN=dns:api.appmarket.example,dns:localhost" \
    -storetype PKCS12 -keystore "$target/server/market.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
fi
