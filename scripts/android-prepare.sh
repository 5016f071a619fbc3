#!/bin/bash
# Run by Maven (generate-sources). Puts the classes of every AAR dependency into target/classes,
# makes R with Debian's aapt from src/main/res and each AAR's res, tells Robolectric where the
# packaged resources are, and makes the portal stand-in's TLS key and trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
password="$1"
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/aar-unpacked"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$package" ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$target/resources.ap_
android_custom_package=com.cymevan.karamtraining
PROPS

# The portal stand-in's certificate names every host in stubs/hosts.
if [ ! -f "$target/stub-trust.jks" ]; then
  san="ip:127.0.0.1$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')"
  rm -f "$target/stub-key.jks"
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "san=$san" -keystore "$target/stub-key.jks" -storepass "$password" -keypass "$password" -noprompt
  keytool -exportcert -alias portal -keystore "$target/stub-key.jks" -storepass "$password" -file "$target/stub.cer"
  keytool -importcert -alias portal -file "$target/stub.cer" -keystore "$target/stub-trust.jks" -storepass "$password" -noprompt
fi
