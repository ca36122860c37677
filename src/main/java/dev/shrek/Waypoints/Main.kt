/*
 * Bukkit plugin entry point that wires up optional WorldGuard and Vault support, command
 * executors, event listeners and waypoint storage when enabled, and persists waypoints when
 * disabled. The companion object is shared global state: executors and listeners read inst, econ,
 * mConfig and the enabled flags from it. onEnable fills those fields before loading waypoints into
 * WaypointManager, and onDisable hands them back to WaypointManager to write out.
 */
package dev.shrek.Waypoints

import com.sk89q.worldguard.WorldGuard
import dev.shrek.Waypoints.command.WayGUIExecutor
import dev.shrek.Waypoints.command.WaySaveExecutor
import dev.shrek.Waypoints.command.WaypointExecutor
import dev.shrek.Waypoints.event.BlockEvents
import dev.shrek.Waypoints.event.WaypointEvents
import dev.shrek.Waypoints.waypoints.Waypoint
import dev.shrek.Waypoints.waypoints.WaypointManager
import java.io.File
import java.io.IOException
import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.configuration.serialization.ConfigurationSerialization
import org.bukkit.plugin.java.JavaPlugin

class Main : JavaPlugin() {
    companion object {
        var worldGuardEnabled: Boolean = false
        var vaultEnabled: Boolean = false
        lateinit var waypointsConfig: FileConfiguration
        lateinit var mConfig: FileConfiguration
        lateinit var waypointsFile: File
        lateinit var inst: Main
        /**
         * Assigned only when Vault and an economy provider are both found, so callers must check
         * vaultEnabled before touching it.
         */
        lateinit var econ: Economy
        var createCostEnabled: Boolean = false
        var tpCostEnabled: Boolean = false
    }

    override fun onEnable() {
        inst = this
        // Copies the bundled config.yml into the data folder only if no config file exists yet.
        this.saveDefaultConfig()

        println("yo")

        // Probe WorldGuard; a missing class means the plugin is not installed
        try {
            WorldGuard.getInstance().platform.regionContainer
            worldGuardEnabled = true
        } catch (e: NoClassDefFoundError) {
            worldGuardEnabled = false
        }

        if (server.pluginManager.getPlugin("Vault") != null) {
            vaultEnabled = true
            val rsp = server.servicesManager.getRegistration(
                Economy::class.java
            )
            // Vault can be installed without any economy plugin registering a provider, in which
            // case economy features stay off.
            if (rsp == null) {
                vaultEnabled = false
            }
            // The non-null assertion holds because vaultEnabled is still true only when rsp was
            // non-null.
            if (vaultEnabled) econ = rsp!!.getProvider()
        }


        this.getCommand("waypoint")?.setExecutor(WaypointExecutor())

        this.getCommand("waygui")?.setExecutor(WayGUIExecutor())

        this.getCommand("waysave")?.setExecutor(WaySaveExecutor())

        Bukkit.getPluginManager().registerEvents(
            BlockEvents(),
            this
        )

        Bukkit.getPluginManager().registerEvents(
            WaypointEvents(),
            this
        )


        if (!this.dataFolder.exists()) {
            this.dataFolder.mkdir()
        }



        // Registration must come before loading waypoints.yml, so that Waypoint entries in the
        // YAML are turned back into Waypoint objects.
        ConfigurationSerialization.registerClass(Waypoint::class.java)

        waypointsFile = File(
            this.dataFolder, "waypoints.yml"
        )

        if (!waypointsFile.exists()) {
            try {
                waypointsFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        waypointsConfig = YamlConfiguration.loadConfiguration(waypointsFile)


        mConfig = config
        // getBoolean yields false when the path is absent, so a missing key turns that cost off.
        tpCostEnabled = mConfig.getBoolean("waypoints.costs.teleport-cost.enabled")
        createCostEnabled = mConfig.getBoolean("waypoints.costs.create-cost.enabled")

        try {
            waypointsConfig.save(waypointsFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Runs last, after the config and waypoints file are ready.
        WaypointManager.loadAllWaypointsToMap()
    }

    override fun onDisable() {
        // Shutdown is the point where in-memory waypoints are handed to WaypointManager for
        // writing to YAML.
        WaypointManager.saveAllWaypointsToYaml()
    }
}
