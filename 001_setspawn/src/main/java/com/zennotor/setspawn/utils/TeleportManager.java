/*
 * Runs two flows: delayed teleports and tpa requests. teleportTo checks the per-player cooldown,
 * then either teleports at once or starts a once-per-second countdown task that aborts if the
 * player moves. executeTeleport is the shared last step that records the back location, teleports
 * and stamps the cooldown. A tpa request maps the target to one requester, with a 1200-tick expiry
 * task, and accepting it routes through teleportTo so the requester gets the same wait and move
 * check.
 */
package com.zennotor.setspawn.utils;

import com.zennotor.setspawn.SetSpawn;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * All state lives in memory, keyed by player UUID, and is lost when the plugin reloads. The maps
 * are concurrent because on Folia commands and tasks run on several region threads at once.
 */
public class TeleportManager {

    private final SetSpawn plugin;
    /**
     * Holds the time in ms of each player's last completed teleport. Only executeTeleport writes
     * it, so a cancelled countdown starts no cooldown.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Holds at most one running countdown handle per player, in the form FoliaUtil returned it,
     * for cancelTask.
     */
    private final Map<UUID, Object> teleportTasks = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> tpaRequests = new ConcurrentHashMap<>(); // target -> requester
    private final Map<UUID, Object> tpaExpirations = new ConcurrentHashMap<>(); // target -> expiration task

    public TeleportManager(SetSpawn plugin) {
        this.plugin = plugin;
    }

    /**
     * Teleports a player to a location, handles cooldown, countdown and the move check.
     */
    public void teleportTo(Player player, Location targetLocation, String teleportType, long cooldownTimeSec) {
        if (targetLocation == null) {
            player.sendMessage(MessageUtil.getMsg(plugin, "teleport.invalid_destination"));
            return;
        }

        // Check cooldown
        if (cooldownTimeSec > 0 && cooldowns.containsKey(player.getUniqueId()) && !player.hasPermission("setspawnpoint.bypass.cooldown")) {
            long cooldownTimeMs = cooldownTimeSec * 1000L;
            long timePassed = System.currentTimeMillis() - cooldowns.get(player.getUniqueId());
            if (timePassed < cooldownTimeMs) {
                // Integer division truncates. With a 5 s cooldown and 3400 ms passed, 1600 ms
                // remain and 1 is shown. Under one second left shows 0.
                long secondsLeft = (cooldownTimeMs - timePassed) / 1000;
                player.sendMessage(MessageUtil.getMsg(plugin, "teleport.cooldown").replace("%time%", String.valueOf(secondsLeft)));
                return;
            }
        }
        
        // Settings are read on every call, so configuration changes apply to the next teleport
        // without a restart.
        long waitTime = plugin.getConfig().getInt("global.teleport_wait_time", 5);
        boolean moveCheckEnabled = plugin.getConfig().getBoolean("global.teleport_move_check", true);
        boolean actionbar = plugin.getConfig().getBoolean("global.actionbar_countdown", true);

        // A wait of 0 or less, or the bypass permission, teleports immediately with no move check.
        if (waitTime > 0 && !player.hasPermission("setspawnpoint.bypass.wait")) {
            if (actionbar) {
                MessageUtil.sendActionBar(player, MessageUtil.getMsg(plugin, "teleport.wait_actionbar")
                        .replace("%time%", String.valueOf(waitTime)));
            } else {
                player.sendMessage(MessageUtil.getMsg(plugin, "teleport.wait_chat").replace("%time%", String.valueOf(waitTime)));
            }
            startTeleportTask(player, targetLocation, waitTime, moveCheckEnabled, actionbar);
        } else {
            executeTeleport(player, targetLocation);
        }
    }

    private void startTeleportTask(Player player, Location targetLocation, long waitTime, boolean moveCheckEnabled, boolean actionbar) {
        // A new countdown replaces any running one, so only the latest destination is kept.
        if (teleportTasks.containsKey(player.getUniqueId())) {
            FoliaUtil.cancelTask(teleportTasks.get(player.getUniqueId()));
        }

        // Captured once, so movement is measured from where the player stood when the command ran.
        Location startLocation = player.getLocation();
        long[] timeLeft = new long[]{waitTime}; // use array for lambda capture modification

        // The first run comes after 0 ticks, then one every 20 ticks (one second at the normal
        // tick rate). Passing the player puts the task on that player's region scheduler on Folia.
        Object task = FoliaUtil.runTimer(plugin, player, 0, 20, (t) -> {
            // An offline player's countdown is cancelled and removed from the map so the timer
            // stops.
            if (!player.isOnline()) {
                cancelTeleport(player.getUniqueId(), null);
                return;
            }

            // Check movement
            if (moveCheckEnabled) {
                // A change of world counts as moving; otherwise compare locations (X, Y, Z)
                if (!startLocation.getWorld().equals(player.getWorld()) || startLocation.distanceSquared(player.getLocation()) > 0.1 * 0.1) { // Allow tiny floating point variations
                    cancelTeleport(player.getUniqueId(), player);
                    if (actionbar) {
                        MessageUtil.sendActionBar(player, MessageUtil.getMsg(plugin, "teleport.cancelled_moved_actionbar"));
                    } else {
                        player.sendMessage(MessageUtil.getMsg(plugin, "teleport.cancelled_moved_chat"));
                    }
                    return;
                }
            }

            // Trace with waitTime 3: runs at 0, 1 and 2 s show 3, 2 and 1, and the run at 3 s
            // finds 0 and teleports, so the teleport comes waitTime seconds after the start.
            if (timeLeft[0] <= 0) {
                executeTeleport(player, targetLocation);
                // Cancelling after the teleport stops the timer, which would otherwise find 0
                // again and teleport every second.
                cancelTeleport(player.getUniqueId(), null);
                if (actionbar) {
                    MessageUtil.sendActionBar(player, MessageUtil.getMsg(plugin, "teleport.success_actionbar"));
                }
            } else {
                if (actionbar) {
                    MessageUtil.sendActionBar(player, MessageUtil.getMsg(plugin, "teleport.countdown_actionbar")
                            .replace("%time%", String.valueOf(timeLeft[0])));
                } else {
                    player.sendMessage(MessageUtil.getMsg(plugin, "teleport.countdown_chat").replace("%time%", String.valueOf(timeLeft[0])));
                }
                timeLeft[0]--;
            }
        });

        // The handle is stored so that cancelTeleport and a later startTeleportTask for this
        // player can stop this timer.
        teleportTasks.put(player.getUniqueId(), task);
    }

    private void cancelTeleport(UUID uuid, Player cancelledDueToMove) {
        // Removing before cancelling makes a second cancel for the same player a no-op.
        Object task = teleportTasks.remove(uuid);
        if (task != null) {
            FoliaUtil.cancelTask(task);
        }
    }

    /**
     * Public so callers can teleport with no wait or cooldown check, yet the cooldown is still
     * stamped. The back location is read before teleporting, so it holds the old position.
     */
    public void executeTeleport(Player player, Location location) {
        // Save back location
        plugin.setBackLocation(player.getUniqueId(), player.getLocation());
        
        FoliaUtil.teleport(player, location);
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    // --- TPA Implementation ---
    public void requestTpa(Player requester, Player target) {
        // put replaces any earlier request to the same target, so only the newest requester stays
        // pending.
        tpaRequests.put(target.getUniqueId(), requester.getUniqueId());

        target.sendMessage(MessageUtil.getMsg(plugin, "tpa.request_received").replace("%player%", requester.getName()));
        requester.sendMessage(MessageUtil.getMsg(plugin, "tpa.request_sent").replace("%player%", target.getName()));

        // Expire after 60 seconds (1200 ticks)
        if (tpaExpirations.containsKey(target.getUniqueId())) {
            // The older timer is cancelled, and even if it ran, the two-argument remove below
            // leaves a newer request in place.
            FoliaUtil.cancelTask(tpaExpirations.get(target.getUniqueId()));
        }
        
        // A null entity puts the timer on Folia's global region, so it does not depend on either
        // player staying online.
        Object expirationTask = FoliaUtil.runLater(plugin, null, 1200, () -> {
            // Only removes the request if this requester is still mapped, so a request already
            // accepted, denied or replaced sends no expiry messages.
            if (tpaRequests.remove(target.getUniqueId(), requester.getUniqueId())) {
                if (target.isOnline()) {
                    target.sendMessage(MessageUtil.getMsg(plugin, "tpa.expired_target").replace("%player%", requester.getName()));
                }
                if (requester.isOnline()) {
                    requester.sendMessage(MessageUtil.getMsg(plugin, "tpa.expired_sender").replace("%player%", target.getName()));
                }
            }
        });
        
        tpaExpirations.put(target.getUniqueId(), expirationTask);
    }

    public void acceptTpa(Player target) {
        // Removing consumes the request, so it cannot be accepted twice, and the still-scheduled
        // expiry then finds nothing.
        UUID requesterId = tpaRequests.remove(target.getUniqueId());
        if (requesterId != null) {
            // getPlayer gives null for an offline requester, and the request stays consumed in
            // that case.
            Player requester = plugin.getServer().getPlayer(requesterId);
            // The target's location is read at accept time, so the requester lands there even if
            // the target walks away during the countdown. A cooldown of 0 means tpa is never
            // blocked, though it still stamps one.
            if (requester != null && requester.isOnline()) {
                target.sendMessage(MessageUtil.getMsg(plugin, "tpa.accepted_target"));
                requester.sendMessage(MessageUtil.getMsg(plugin, "tpa.accepted_sender").replace("%player%", target.getName()));
                
                // Teleport requester to target
                teleportTo(requester, target.getLocation(), "tpa", 0); // wait time is handled in teleportTo method
            } else {
                target.sendMessage(MessageUtil.getMsg(plugin, "tpa.player_not_found"));
            }
        } else {
            target.sendMessage(MessageUtil.getMsg(plugin, "tpa.no_pending"));
        }
    }

    public void denyTpa(Player target) {
        // Deny consumes the request the same way. If the requester is offline, the target gets no
        // message at all.
        UUID requesterId = tpaRequests.remove(target.getUniqueId());
        if (requesterId != null) {
            Player requester = plugin.getServer().getPlayer(requesterId);
            if (requester != null && requester.isOnline()) {
                target.sendMessage(MessageUtil.getMsg(plugin, "tpa.denied_target"));
                requester.sendMessage(MessageUtil.getMsg(plugin, "tpa.denied_sender").replace("%player%", target.getName()));
            }
        } else {
            target.sendMessage(MessageUtil.getMsg(plugin, "tpa.no_pending"));
        }
    }
}
