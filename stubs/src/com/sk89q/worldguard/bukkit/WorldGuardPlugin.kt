// Replacement for WorldGuard's plugin class: a player stands for itself.
package com.sk89q.worldguard.bukkit

import org.bukkit.entity.Player

object WorldGuardPlugin {
    fun inst() = this
    fun wrapPlayer(player: Player) = player
}
