/*
 * Opens the waypoint menu when a player right-clicks an armor stand tied to a waypoint, first
 * granting that player the view permission for the waypoint's id.
 */
package dev.shrek.Waypoints.event

import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.gui.WaypointGui
import dev.shrek.Waypoints.util.getAccompanyingWaypoint
import org.bukkit.Bukkit
import org.bukkit.entity.ArmorStand
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractAtEntityEvent

class EntityEvents: Listener {

    @EventHandler
    fun onArmorStandInteract(e: PlayerInteractAtEntityEvent) {
        if (e.rightClicked is ArmorStand) {
            val perm = e.player.addAttachment(Main.inst)
            // A stand with no waypoint makes the !! throw, and the catch turns that into a return
            // with no menu.
            val id = try { getAccompanyingWaypoint(e.rightClicked as ArmorStand)?.id!! } catch (e: Exception) { return }
            perm.setPermission("waypoints.view.$id", true)
            val wpg = WaypointGui(Main.inst)
            wpg.openInventory(e.player)
            // Each menu is its own listener, registered here and unregistered when its inventory
            // closes.
            Bukkit.getPluginManager().registerEvents(wpg, Main.inst)
        }
    }
}
