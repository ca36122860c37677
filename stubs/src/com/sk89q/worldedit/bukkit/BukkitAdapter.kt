// Replacement for WorldEdit's adapter: the replacement WorldGuard takes the server's Location as it is.
package com.sk89q.worldedit.bukkit

import org.bukkit.Location

object BukkitAdapter {
    fun adapt(l: Location) = l
}
