#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked aars' classes into target/classes,
# makes R and the packed resources with Debian's aapt, and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in $T/aars/*/; do
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "../../$aar/classes.jar" -x 'META-INF/*' >/dev/null 2>&1)
  for j in "$aar"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "../../$j" -x 'META-INF/*' >/dev/null 2>&1); done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for f in $T/aar-files-test/*.aar; do
  [ -f "$T/aar-files/$(basename "$f")" ] && continue
  (mkdir -p $T/test-classes && cd $T/test-classes && unzip -p "../../$f" classes.jar > /tmp/aar-classes-$$.jar \
    && unzip -qo /tmp/aar-classes-$$.jar -x 'META-INF/*' >/dev/null 2>&1; rm -f /tmp/aar-classes-$$.jar)
done
mkdir -p $T/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/$T/assets
android_resource_apk=$top/$T/resources.ap_
android_custom_package=consent.dcmc.co.kr
PROPS

# The stand-in servers' TLS key, made once with keytool for every host name the code uses, and a
# trust store holding its certificate; a hosts file that resolves those names to this machine.
hosts="forms-test.clinic.example eform.hospital.example consent-server.example eform.example consent.example eform-dev.example"
mkdir -p $T/stub-tls
if [ ! -f $T/stub-tls/server.p12 ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  keytool -genkeypair -keystore $T/stub-tls/server.p12 -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=hospital stand-in" -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore $T/stub-tls/server.p12 -storepass changeit -alias server -file $T/stub-tls/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stub-tls/trust.p12 -storetype PKCS12 -storepass changeit \
    -alias server -file $T/stub-tls/server.cer >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > $T/stub-tls/hosts

# Native stand-ins (stubs/native): JNI libraries built with gcc against the JDK's headers.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
for src in stubs/native/*.c; do
  [ -f "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -Wno-format-truncation -I"$jdk/include" -I"$jdk/include/linux" "$src" -o "$T/native/lib$name.so" \
    $(grep -q openssl "$src" && echo -lcrypto)
done
