/*
 * Keeps waypoint blocks from being broken freely: each break is matched against the registered
 * waypoints, and a matching break either deletes that waypoint with its armor stand or is
 * cancelled, depending on ownership and permissions.
 */
package dev.shrek.Waypoints.event

import dev.shrek.Waypoints.util.getWaypoint
import dev.shrek.Waypoints.util.isWaypoint
import dev.shrek.Waypoints.waypoints.WaypointManager
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent

class BlockEvents: Listener {

    @EventHandler
    fun onAttemptedWaypointBreak(e: BlockBreakEvent) {
        for (waypoint in WaypointManager.waypoints) {
            if (isWaypoint(e.block)) {
                val way = getWaypoint(e.block)!!
                if (way == waypoint.value) {
                    // Kotlin binds && tighter than ||, so this reads (owner and
                    // waypoints.removeany) or waypoints.removeall; any other player has the break
                    // cancelled.
                    if ((waypoint.value.owner.uniqueId == e.player.uniqueId && e.player.hasPermission("waypoints.removeany") || e.player.hasPermission("waypoints.removeall"))) {
                        val armor = waypoint.value.getConnectedArmorStand()
                        armor?.remove()
                        WaypointManager.waypoints.remove(waypoint.key)
                        // The map has changed, so the loop over it ends here.
                        return
                    } else {
                        e.isCancelled = true
                    }
                }
            }
        }
    }
}
