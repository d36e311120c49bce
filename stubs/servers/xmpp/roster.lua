-- Prints a prosody user's roster (internal storage) one contact a line, "name@host subscription" (the backend's XMPP_ROSTER_CMD).
-- Usage: lua5.4 roster.lua DATA_PATH USER HOST
local data_path, user, host = ...
-- prosody's datamanager names files by escaping every non-alphanumeric character as %xx.
local function encode(s)
    return (s:gsub("%W", function (c) return string.format("%%%02x", c:byte()) end))
end
local chunk = loadfile(data_path .. "/" .. encode(host) .. "/roster/" .. encode(user:lower()) .. ".dat", "t", {})
if chunk then
    for jid, item in pairs(chunk()) do
        if jid then
            print(jid .. " " .. (item.subscription or "none"))
        end
    end
end
