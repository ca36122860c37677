/*
 * Keeps every loaded waypoint in one shared map keyed by ID. It filters that map by player
 * permission, hands out unused IDs, and mirrors the map to and from the waypoints YAML file, where
 * each waypoint sits under its ID as a string key.
 */
package dev.shrek.Waypoints.waypoints

import dev.shrek.Waypoints.Main
import java.util.Random
import org.bukkit.entity.Player

class WaypointManager {

    companion object {
        val waypoints = HashMap<Int, Waypoint>()

        fun getAllWaypointsForPlayer(player: Player): Map<Int, Waypoint> {
            val out = HashMap<Int, Waypoint>()

            for (waypoint in waypoints) {
                // A player sees a waypoint with the permission named after its ID, such as
                // waypoints.view.42, or with waypoints.view.all.
                if (player.hasPermission("waypoints.view.${waypoint.key}") || player.hasPermission("waypoints.view.all")) out[waypoint.key] = waypoint.value
            }

            return out
        }

        fun generateNewNonUsedWaypointID(): Int {
            val random = Random()
            var id = random.nextInt(1000000)

            while (waypoints.containsKey(id)) {
                id = random.nextInt()
            }

            return id
        }

        fun saveAllWaypointsToYaml() {
            // Entries of removed waypoints are dropped, so the file holds just the map.
            for (key in Main.waypointsConfig.getKeys(false)) Main.waypointsConfig.set(key, null)
            for (waypoint in waypoints) {
                Main.waypointsConfig.set(
                    waypoint.key.toString(),
                    waypoint.value
                )
            }
            Main.waypointsConfig.save(Main.waypointsFile)
        }

        @Suppress("UNCHECKED_CAST")
        fun loadAllWaypointsToMap() {
            for (key in Main.waypointsConfig.getKeys(false)) {
                // Each key must parse as an integer or toInt throws; the map is not cleared first,
                // so loaded entries replace ones with the same ID and the rest stay.
                waypoints[key.toInt()] = Main.waypointsConfig.get(key) as Waypoint
            }
        }
    }
}
