/*
 * Runs the save command: a sender holding waypoints.save makes
 * WaypointManager.saveAllWaypointsToYaml run and is told so in green, while anyone else gets a red
 * refusal and nothing is saved.
 */
package dev.shrek.Waypoints.command

import dev.shrek.Waypoints.waypoints.WaypointManager
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender

class WaySaveExecutor : CommandExecutor {
    override fun onCommand(
        commandSender: CommandSender, command: Command, name: String, args: Array<String>): Boolean {
        // The console holds every permission, so it may save too.
        if (!commandSender.hasPermission("waypoints.save")) {
            commandSender.sendMessage(ChatColor.RED.toString() + "Insufficient permissions!")
            // Returning true even on refusal keeps the server from also sending the command's
            // usage text.
            return true
        }

        WaypointManager.saveAllWaypointsToYaml()
        commandSender.sendMessage(ChatColor.GREEN.toString() + "Waypoints saved!")
        return true
    }
}
