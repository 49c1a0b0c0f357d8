#!/usr/bin/env bash
# Runs a command with the stub server (stubs/server/stub_server.py) up, then stops the server and
# exits with the command's status. Usage: bash stubs/with-server.sh <command...>
# It writes target/stub/hosts (stubs/hosts pointed at $STUB_IP, default 127.0.0.1), makes the
# certificate for the https hosts and target/stub/trust.p12 (password stubpass) trusting it, and
# starts the server on $STUB_IP ports 80 and 443 with a fresh run folder target/stub/run.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
ip=${STUB_IP:-127.0.0.1}
out=$root/target/stub
mkdir -p "$out"
sed "s/^127\.0\.0\.1 /$ip /" "$root/stubs/hosts" > "$out/hosts"
if [ ! -f "$out/trust.p12" ] || [ ! -f "$out/cert.pem" ] || [ ! -f "$out/key.pem" ]; then
  rm -f "$out/trust.p12"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
    -addext subjectAltName=DNS:api.example,DNS:api.takeout.example,DNS:fav.takeout.example,DNS:m.square.example -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$out/cert.pem" -keystore "$out/trust.p12" \
    -storetype PKCS12 -storepass stubpass >/dev/null 2>&1
fi
rm -rf "$out/run"
python3 "$root/stubs/server/stub_server.py" --bind "$ip" --run "$out/run" \
  --cert "$out/cert.pem" --key "$out/key.pem" > "$out/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true; wait $pid 2>/dev/null || true' EXIT
probe="import sys, urllib.request as u
r = u.urlopen(u.Request('http://$ip/netcheck.php', headers={'Host': 'api.takeout.example'}), timeout=2)
sys.exit(r.read() != b'hi')"
for i in $(seq 100); do
  if python3 -c "$probe" 2>/dev/null; then break; fi
  if ! kill -0 $pid 2>/dev/null || [ "$i" = 100 ]; then
    echo "stub server did not start:" >&2; cat "$out/server.log" >&2; exit 1
  fi
  sleep 0.2
done
set +e
"$@"
status=$?
exit $status
