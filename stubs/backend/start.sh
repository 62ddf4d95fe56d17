#!/usr/bin/env bash
# Starts the backend stand-in (server.py) where the app's fixed hosts can reach it. It first makes, in
# DIR: a self-signed certificate for every host the code names (made here, never committed), a trust
# store holding it (-Djavax.net.ssl.trustStore=DIR/truststore.p12, password stand-in) and a hosts file
# mapping each host to ADDRESS (-Djdk.net.hosts.file=DIR/hosts). The server's log, where the OTPs sent
# "by SMS" are written, is DIR/backend.log.
# usage: start.sh [--prepare] [DIR] [ADDRESS]     (--prepare: make the files only; defaults target/stubs 127.0.0.1)
set -euo pipefail
prepare=false
if [ "${1:-}" = --prepare ]; then prepare=true; shift; fi
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-$here/../../target/stubs}
address=${2:-127.0.0.1}
hosts=(api.app.example api.app-backend.example api.appointments.example api.booking-service.example
       api.clinic-booking.example api.clinic-portal.example api.contacts-service.example api.contacts.example
       api.example api.quarantine-app.example api.quarantine-service.example api.service.example
       location.quarantine-service.example)
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
    san=$(printf 'DNS:%s,' "${hosts[@]}")
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=backend-stand-in \
        -addext "subjectAltName=${san%,}" -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias backend-stand-in -file "$dir/cert.pem" \
        -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass stand-in >/dev/null 2>&1
fi
echo "$address ${hosts[*]}" > "$dir/hosts"
if ! $prepare; then
    exec python3 "$here/server.py" --address "$address" --dir "$dir" >> "$dir/backend.log" 2>&1
fi
