#!/usr/bin/env bash
# Makes, once, the backend stand-in's self-signed key pair (backend.p12) for the app's host names,
# and the trust store (confianza.jks) that the JVM running the app is given.
set -euo pipefail
d=$1
[ -f "$d/confianza.jks" ] && [ -f "$d/backend.p12" ] && exit 0
rm -rf "$d" && mkdir -p "$d"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
  -ext SAN=dns:backend.example,dns:registro.example,dns:portal.example,dns:portal-comercios.example,dns:localhost \
  -keystore "$d/backend.p12" -storetype PKCS12 -storepass sistarg -keypass sistarg
keytool -exportcert -alias backend -keystore "$d/backend.p12" -storepass sistarg -file "$d/backend.cer"
keytool -importcert -noprompt -alias backend -file "$d/backend.cer" -keystore "$d/confianza.jks" \
  -storetype JKS -storepass sistarg
