/*
 * Handles the waypoint command by creating a named waypoint at the player's current block. It
 * checks permission and arguments, charges the creation cost through Vault when enabled, then
 * takes a fresh ID from WaypointManager, grants the player view permission for it, stores the
 * waypoint and builds it in the world.
 */
package dev.shrek.Waypoints.command

import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.waypoints.Waypoint
import dev.shrek.Waypoints.waypoints.WaypointManager
import net.md_5.bungee.api.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class WaypointExecutor : CommandExecutor {

    override fun onCommand(
        commandSender: CommandSender, command: Command, name: String, args: Array<String>
    ): Boolean {
        if (commandSender is Player) {

            // A player without permission gets no message, because true suppresses Bukkit's usage
            // text.
            if(!commandSender.hasPermission("waypoints.create")) return true;
            var b = commandSender.location.block

            // Returning false here makes Bukkit show the usage from plugin.yml.
            if (args.size == 0) {
                return false
            }
            // The charge happens before any ID is allocated, so a failed withdrawal leaves no
            // waypoint or permission behind.
            if(Main.vaultEnabled && Main.createCostEnabled){
                if(!Main.econ.withdrawPlayer(commandSender, Main.mConfig.getDouble("waypoints.costs.create-cost.amount")).transactionSuccess()){
                    commandSender.sendMessage(ChatColor.RED.toString() + "Not enough money for teleport!")
                    return true
                }

            }

            val id = WaypointManager.generateNewNonUsedWaypointID()

            // The attachment grants waypoints.view.<id> to this player only.
            commandSender.addAttachment(Main.inst).setPermission("waypoints.view.$id", true)

            val wp = Waypoint(
                args[0],
                b.location,
                id,
                commandSender
            )
            WaypointManager.waypoints[id] = wp
            wp.createInWorld(commandSender.world, commandSender)
        }
        return true
    }
}
