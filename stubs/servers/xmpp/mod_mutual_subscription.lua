-- Stand-in for the chat service's connection rule: a connection request once accepted connects both users.
-- The app answers a request with "subscribed" only (MainActivityWorkerImpl.acceptConnectionRequest) and counts a
-- contact only when the roster item is "both" (AppRosterAddEntryTask), as its own service made the subscription
-- mutual. Prosody module, loaded through plugin_paths in prosody.cfg.lua.
local rostermanager = require "core.rostermanager";
local st = require "util.stanza";
local jid = require "util.jid";

local function accepted(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "subscribed" or origin.type ~= "c2s" or not stanza.attr.to then
		return;
	end
	local user, host = origin.username, origin.host;
	local contact = jid.bare(stanza.attr.to);
	local contact_user, contact_host = jid.split(contact);
	-- Only an answer to a request the contact made.
	if contact_host ~= host or not rostermanager.is_contact_pending_in(user, host, contact) then
		return;
	end
	local self = user .. "@" .. host;
	-- Once mod_presence has let the contact see the user, the user's own side: as if the user asked and the
	-- contact agreed.
	module:add_timer(0, function ()
		if rostermanager.set_contact_pending_out(user, host, contact)
				and rostermanager.set_contact_pending_in(contact_user, host, self)
				and rostermanager.subscribed(contact_user, host, self)
				and rostermanager.process_inbound_subscription_approval(user, host, contact) then
			rostermanager.roster_push(contact_user, host, self);
			rostermanager.roster_push(user, host, contact);
			module:send(st.presence({ type = "probe", from = self, to = contact }));
			module:log("info", "%s and %s are connected", self, contact);
		end
	end);
end

module:hook("pre-presence/bare", accepted, 10);
module:hook("pre-presence/full", accepted, 10);
