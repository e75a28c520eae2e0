#!/bin/sh
# Makes the cloud stand-in's self-signed key (cloud-key.p12) and the trust store the JVM is given
# with -Djavax.net.ssl.trustStore (truststore.p12), both with the password slbus-stubs. The
# certificate names every https host in stubs/hosts.
cd "$(dirname "$0")" || exit 1
rm -f cloud-key.p12 truststore.p12 cloud.crt
names=$(awk '$1 == "127.0.0.1" && $2 != "localhost" { printf "dns:%s,", $2 }' hosts)
keytool -genkeypair -keystore cloud-key.p12 -storetype PKCS12 -storepass slbus-stubs -alias cloud \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=cloud-api.example, O=SL-BUS stand-in" \
  -ext "SAN=${names}dns:*.example,dns:*.vendor.example,dns:*.cloudhost.example,dns:*.lighting-cloud.example,ip:127.0.0.1"
keytool -exportcert -keystore cloud-key.p12 -storepass slbus-stubs -alias cloud -file cloud.crt
keytool -importcert -noprompt -keystore truststore.p12 -storetype PKCS12 -storepass slbus-stubs \
  -alias cloud -file cloud.crt
rm -f cloud.crt
