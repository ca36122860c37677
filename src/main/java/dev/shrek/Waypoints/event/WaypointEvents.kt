/*
 * Sends right-clicks on waypoint armor stands and on waypoint blocks to one shared method. That
 * method requires waypoints.tp, grants the per-waypoint view permission if the player lacks it,
 * and opens a new WaypointGui registered as a listener.
 */
package dev.shrek.Waypoints.event

import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.gui.WaypointGui
import dev.shrek.Waypoints.util.getAccompanyingWaypoint
import dev.shrek.Waypoints.util.getWaypoint
import dev.shrek.Waypoints.util.isWaypoint
import org.bukkit.Bukkit
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent

class WaypointEvents: Listener {

    @EventHandler
    fun onArmorStandInteract(e: PlayerInteractAtEntityEvent) {
        if (e.rightClicked is ArmorStand) {
            // A stand with no matching waypoint makes the !! throw, and the catch turns that into
            // a return with no menu.
            val id = try { getAccompanyingWaypoint(e.rightClicked as ArmorStand)?.id!! } catch (e: Exception) { return }
            openWaypointGui(id, e.player)
        }
    }

    fun openWaypointGui(id: Int, p: Player) {
        // Without waypoints.tp nothing is granted or opened.
        if (!p.hasPermission("waypoints.tp")) return
        val perm = p.addAttachment(Main.inst)
        if (!p.hasPermission("waypoints.view.$id")) {
            perm.setPermission("waypoints.view.$id", true)
        }
        val wpg = WaypointGui(Main.inst)
        wpg.openInventory(p)
        Bukkit.getPluginManager().registerEvents(wpg, Main.inst)
    }

    @EventHandler
    fun onWaypointInteract(e: PlayerInteractEvent) {
        // if the clicked block is a waypoint block
        if (e.action == Action.RIGHT_CLICK_BLOCK) {
            // RIGHT_CLICK_BLOCK events always carry a clicked block, so this !! relies on the
            // action check above.
            if (isWaypoint(e.clickedBlock!!)) {
                //    bring up the waypoint gui
                openWaypointGui(getWaypoint(e.clickedBlock!!)!!.id, e.player)
                // Cancelling stops the normal block interaction, so only the menu opens.
                e.isCancelled = true
            }
        }
    }
}
