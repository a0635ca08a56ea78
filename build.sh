#!/usr/bin/env bash
# Build steps Maven has no plugin for. Args: <basedir> <builddir> <java.home> <subdomain> <name> <domain> <route>
# 1. unzips the .aar files copied by maven-dependency-plugin and puts their classes on the class path;
# 2. compiles all resources with Debian's aapt v1 (twice: the app's R gets constant ids);
# 3. compiles src/main/cpp/native-lib.c with the server address parts;
# 4. makes the self-signed TLS keystore that the stand-in server and the trust store use.
set -euo pipefail
BASE="$1"; OUT="$2"; JHOME="$3"
FW=/usr/share/android-framework-res/framework-res.apk
AAPT_DIR="$OUT/aapt"; GEN="$OUT/generated-sources/r"
rm -rf "$AAPT_DIR" "$GEN"; mkdir -p "$AAPT_DIR" "$GEN" "$OUT/classes" "$OUT/test-classes" "$OUT/native"

for scope in main test; do
  for a in "$OUT/aars-$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  done
done
unzip_jars() { # <aar dir> <dest>
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done; return 0
}
for d in "$OUT"/aars-main/*/; do [ -d "$d" ] && unzip_jars "$d" "$OUT/classes"; done
for d in "$OUT"/aars-test/*/; do [ -d "$d" ] && unzip_jars "$d" "$OUT/test-classes"; done

RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$OUT"/aars-main/*/ "$OUT"/aars-test/*/; do
  [ -d "$d" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d\" -f2)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" --auto-add-overlay \
  -I "$FW" -J "$GEN" -F "$AAPT_DIR/resources.ap_" --extra-packages "$EXTRA" --non-constant-id
mkdir -p "$AAPT_DIR/appR"
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" --auto-add-overlay \
  -I "$FW" -J "$AAPT_DIR/appR"
cp "$AAPT_DIR/appR/$(echo "$APP_PKG" | tr . /)/R.java" "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"

gcc -shared -fPIC -O2 -I"$JHOME/include" -I"$JHOME/include/linux" \
  -DAPI_SUBDOMAIN="\"$4\"" -DAPI_NAME="\"$5\"" -DAPI_DOMAIN="\"$6\"" -DAPI_ROUTE="\"$7\"" \
  -o "$OUT/native/libnative-lib.so" "$BASE/src/main/cpp/native-lib.c"

if [ ! -f "$OUT/stub-tls.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:api.openrouteservice.org,ip:127.0.0.1 \
    -storetype PKCS12 -keystore "$OUT/stub-tls.p12" -storepass changeit -keypass changeit
fi
