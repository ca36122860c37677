// Small working replacement for WorldGuard (not the real one): regions owned by a player, where
// nobody else may build. The platform, its region container and their query are this one object.
package com.sk89q.worldguard

import java.util.UUID
import org.bukkit.Location
import org.bukkit.entity.Player

class WorldGuard private constructor() {
    class Region(val owner: UUID, val from: Location, val to: Location) {
        fun contains(l: Location) = l.blockX in minOf(from.blockX, to.blockX)..maxOf(from.blockX, to.blockX) &&
            l.blockY in minOf(from.blockY, to.blockY)..maxOf(from.blockY, to.blockY) &&
            l.blockZ in minOf(from.blockZ, to.blockZ)..maxOf(from.blockZ, to.blockZ)
    }

    val regions = ArrayList<Region>()
    val platform get() = this
    val regionContainer get() = this

    fun createQuery() = this

    /** False inside a region that another player owns. */
    fun testBuild(l: Location, player: Player, vararg flags: Any) = regions.none { it.owner != player.uniqueId && it.contains(l) }

    companion object {
        private val instance = WorldGuard()

        fun getInstance() = instance
    }
}
