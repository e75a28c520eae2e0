#!/bin/bash
# The start: builds the app for an application id, starts the stand-ins and launches SplashActivity
# under Robolectric (the host); prints the screen reached and saves target/screen.png.
# Usage: ./start.sh [application id]    (default in.org.garnoria.smartliving_Pro)
set -euo pipefail
cd "$(dirname "$0")"
APP_ID=${1:-in.org.garnoria.smartliving_Pro}
# DNS-SD between the phone and the controller stand-in runs on loopback: it needs a multicast route
ip route get 224.0.0.251 >/dev/null 2>&1 || ip route add 224.0.0.0/4 dev lo
mvn -q -B test-compile dependency:build-classpath -Dapp.id="$APP_ID" \
  -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.conscryptMode=OFF -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=slbus-stubs \
  -Djavax.net.ssl.trustStoreType=PKCS12 -Dstubs.dir=stubs -Dslbus.provisioning.ap=127.0.0.2 \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" start.Start
