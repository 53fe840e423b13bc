/*
 * Forwards each player death to the plug-in's setBackLocation, keyed by the dead player's UUID
 * with the spot where they died; the listener keeps no state of its own.
 */
package com.zennotor.setspawn.listeners;

import com.zennotor.setspawn.SetSpawn;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Records where a player died as their /back location.
 */
public class PlayerListener implements Listener {
    private final SetSpawn plugin;
    public PlayerListener(SetSpawn plugin) { this.plugin = plugin; }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        plugin.setBackLocation(event.getEntity().getUniqueId(), event.getEntity().getLocation());
    }
}
