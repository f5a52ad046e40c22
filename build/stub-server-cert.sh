#!/usr/bin/env bash
# Run by android-prepare.sh. Env: BASEDIR TARGET
# Makes what the replacement web-service server (stubs/com/fendaria/stubs/server) needs to stand in for
# the app's hosts on this machine, in $TARGET/stub-server:
#   hosts          every host named in the app's https URLs, at 127.0.0.1 (the run's jdk.net.hosts.file);
#   server.p12     the server's key and a self-signed certificate with all those hosts as names;
#   truststore.p12 that certificate alone (the run's javax.net.ssl.trustStore).
# The URLs in the code stay as they are. Remade only when the list of hosts changes.
set -euo pipefail
OUT="$TARGET/stub-server"
PASS=stubs-server
mkdir -p "$OUT"
hosts=$(grep -rhoE 'https://[a-zA-Z0-9.-]+\.example' "$BASEDIR/src/main/java" | sed 's#https://##' | sort -u)
if [ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.p12" ] && [ "$(cat "$OUT/hosts.list" 2>/dev/null)" = "$hosts" ]; then
  exit 0
fi
rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=Fendaria replacement web services" -ext "SAN=${san%,}" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias server -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$OUT/hosts"
echo "$hosts" > "$OUT/hosts.list"
