// Stand-in for the server API's scheduler: the server runs the task that many ticks later.
package org.bukkit.scheduler

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin

abstract class BukkitRunnable : Runnable {
    fun runTaskLater(plugin: Plugin, delay: Long) = Bukkit.server.later(plugin, delay, this)
}
