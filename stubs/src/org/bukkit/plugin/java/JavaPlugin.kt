// Stand-in for the server API's base class of plugins.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    override lateinit var name: String
    lateinit var dataFolder: File
    val server get() = Bukkit.server
    val config: FileConfiguration by lazy { YamlConfiguration.loadConfiguration(File(dataFolder, "config.yml")) }

    fun getCommand(name: String) = server.pluginManager.commands[name]

    /** Copies the config.yml bundled with the plugin into the data folder when it is not there. */
    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        file.writeBytes(javaClass.getResource("/config.yml")!!.readBytes())
    }

    open fun onEnable() {}
    open fun onDisable() {}
}
