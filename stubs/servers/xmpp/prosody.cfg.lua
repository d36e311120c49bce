-- Stand-in for the app's XMPP service: prosody config with one virtual host (Constants.IM_HOST), direct TLS, no s2s.
-- Read by xmpp/run.sh and by prosodyctl (the backend's XMPP_REGISTER_CMD). Paths and port come from the environment:
--   RUN_DIR    data, pid, log and the certificate made by run.sh (default /tmp/norlavio-run)
--   XMPP_PORT  direct-TLS client port on 127.0.0.1 (default 5223)
local run = ENV_RUN_DIR or "/tmp/norlavio-run"

-- CI runs as root; the server and prosodyctl keep root instead of switching to the prosody user.
run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/xmpp-data"
log = { debug = run .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { }
c2s_direct_tls_ports = { tonumber(ENV_XMPP_PORT or "5223") }
-- run.sh writes the certificate where prosody looks for the host's own; direct TLS without SNI takes it from here.
certificates = run .. "/xmpp-certs"
c2s_direct_tls_ssl = { certificate = run .. "/xmpp-certs/im.chatapp.example.crt"; key = run .. "/xmpp-certs/im.chatapp.example.key" }

authentication = "internal_hashed"
storage = "internal"
allow_registration = false

-- mod_mutual_subscription.lua beside this file stands in for the service's mutual connections.
plugin_paths = { CFG_CONFIGDIR }
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "posix"; "ping"; "smacks";
    "pep"; "vcard_legacy"; "lastactivity"; "privacy_lists"; "mutual_subscription";
}
modules_disabled = { "s2s"; "s2s_auth_certs" }

VirtualHost "im.chatapp.example"
