-- Stand-in XMPP server config: Debian's prosody as the app's push channel (see run.sh, which copies
-- this file to /tmp/otstub and runs prosody there as user prosody). Loopback 5222 only, no TLS,
-- plain passwords so that legacy jabber:iq:auth (Smack with SASL off) and SASL PLAIN both work.
pidfile = "/tmp/otstub/prosody.pid"
data_path = "/tmp/otstub/prosody-data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "legacyauth"; "disco"; "ping"; "posix" }
modules_disabled = { "tls"; "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "/tmp/otstub/prosody.log" }
VirtualHost "localhost"
