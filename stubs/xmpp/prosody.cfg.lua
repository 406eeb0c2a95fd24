-- Configuration of Debian's prosody as the app's XMPP server (the app logs in with its web
-- account and password, plain c2s, no TLS, domain "localhost" = the host of serviceUrl.ims).
-- start.sh sets WEBLIB_XMPP_RUN (runtime folder: data, certs, log) and WEBLIB_XMPP_PORT.
local run = ENV_WEBLIB_XMPP_RUN or "/tmp/weblib-prosody"

run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_WEBLIB_XMPP_PORT) or 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
data_path = run .. "/data"
certificates = run .. "/certs"
log = { info = run .. "/prosody.log" }

modules_enabled = {
	"roster";     -- contact lists (Roster.getInstanceFor)
	"saslauth";   -- login
	"disco";      -- service discovery (file transfer, offline support)
	"offline";    -- messages to offline users are kept and delivered at their next login
	"private"; "vcard_legacy"; "version"; "uptime"; "time"; "ping";
}
modules_disabled = { "tls"; "s2s" }

VirtualHost "localhost"

-- SOCKS5 bytestreams proxy (XEP-0065) for file transfers between clients
Component "proxy.localhost" "proxy65"
	proxy65_address = "127.0.0.1"
