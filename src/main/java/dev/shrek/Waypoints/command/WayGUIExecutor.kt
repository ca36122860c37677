/*
 * Handles the waygui command: a player with the waypoints.anywhere permission gets a new
 * WaypointGui opened and registered as an event listener. Non-player senders are ignored silently.
 */
package dev.shrek.Waypoints.command

import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.gui.WaypointGui
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class WayGUIExecutor : CommandExecutor {
    override fun onCommand(
        commandSender: CommandSender, command: Command, name: String, args: Array<String>): Boolean {
        if (commandSender is Player) {


            if(!commandSender.hasPermission("waypoints.anywhere")){
                commandSender.sendMessage(ChatColor.RED.toString() + "Insufficient permissions!")
                return true
            }

            val wpg =
                WaypointGui(
                    Main.inst
                )

            wpg.openInventory(commandSender)
            // Every call builds a fresh WaypointGui and registers it as a listener for that GUI
            // until it is closed.
            Bukkit.getPluginManager().registerEvents(
                wpg, Main.inst
            )
        }

        // Returning true on every path means Bukkit never prints the command's usage text.
        return true
    }
}
