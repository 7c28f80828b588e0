#!/usr/bin/env bash
# Writes the stand-in server's hosts file and keystore into $1 (the build runs it, see pom.xml):
# every https host that src/main/java names is mapped to 127.0.0.1 and put into the certificate.
set -euo pipefail
out=$1
src=$(cd "$(dirname "$0")/.." && pwd)/src/main/java
mkdir -p "$out"
hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' "$src" | sed 's#https://##' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$out/hosts"
san=$(printf 'dns:%s,' $hosts localhost)
san=${san%,}
if [ ! -f "$out/keystore.p12" ] || [ "$(cat "$out/san" 2>/dev/null)" != "$san" ]; then
  rm -f "$out/keystore.p12"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin
  echo "$san" > "$out/san"
fi
