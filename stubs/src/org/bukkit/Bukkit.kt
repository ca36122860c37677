// Stand-in for the server API (Bukkit): not the real one, only what the Waypoints plugin calls.
// Server plays one world; the console in stubs/src/console drives it.
package org.bukkit

import java.util.UUID
import kotlin.math.abs
import kotlin.math.floor
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.configuration.serialization.ConfigurationSerializable
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.ServicesManager

object Bukkit {
    lateinit var server: Server
    fun getPluginManager() = server.pluginManager
    /**
     * The owner is ignored in this stub, unlike Bukkit, where it becomes the inventory's holder.
     */
    fun createInventory(owner: Any?, size: Int, title: String) = Inventory(size, title)
    fun getPlayer(id: UUID) = server.players.values.find { it.uniqueId == id }
    fun getOfflinePlayer(id: UUID): OfflinePlayer = getPlayer(id) ?: object : OfflinePlayer { override val uniqueId = id }
}

class Server(val show: (String) -> Unit) {
    val pluginManager = PluginManager()
    val servicesManager = ServicesManager()
    val world = World("world")
    val players = LinkedHashMap<String, Player>()
    val spawned = ArrayList<ArmorStand>()
    private val tasks = ArrayList<Pair<Long, Runnable>>()
    private var tick = 0L

    val console = object : CommandSender {
        override fun sendMessage(message: String) = show("console sees: " + strip(message))
        override fun hasPermission(name: String) = true
    }

    fun later(plugin: Plugin, delay: Long, task: Runnable) { tasks += tick + delay to task }

    /** Runs the ticks until no task is due, then shows new armor stands and changed open inventories. */
    fun tick() {
        while (tasks.isNotEmpty()) {
            tick++
            tasks.filter { it.first <= tick }.forEach { tasks.remove(it); it.second.run() }
        }
        showSpawned()
        for (p in players.values) p.openInventory?.takeIf { it.changed }?.let { inv ->
            inv.changed = false
            show("${p.name}'s inventory '${inv.title}':")
            inv.items.forEachIndexed { i, it -> if (it != null && !it.type.isAir) show("  $i: ${it.describe()}") }
        }
    }

    /** Armor stands are shown once their name is set. */
    fun showSpawned() {
        spawned.forEach { show("armor stand '${strip(it.customName)}' spawned at ${it.location}") }
        spawned.clear()
    }

    /** Runs a command line as the sender: "waypoint home" runs /waypoint with the argument home. */
    fun dispatch(sender: CommandSender, line: String) {
        val words = line.split(" ").filter { it.isNotEmpty() }
        val command = pluginManager.commands[words.firstOrNull()] ?: return sender.sendMessage("Unknown command.")
        if (!command.executor!!.onCommand(sender, command, words[0], words.drop(1).toTypedArray()))
            command.usage.split("\n").forEach { sender.sendMessage(it.replace("<command>", words[0])) }
    }

    fun strip(text: String?) = text?.replace(Regex("§."), "")
}

interface OfflinePlayer { val uniqueId: UUID }

class World(val name: String) {
    val types = HashMap<List<Int>, Material>()
    val entities = ArrayList<Entity>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    /** Only armor stands are spawned here. */
    fun spawnEntity(l: Location, type: EntityType): Entity =
        ArmorStand(l.clone()).also { entities += it; Bukkit.server.spawned += it }

    fun getNearbyEntities(l: Location, x: Double, y: Double, z: Double) = entities.filter {
        abs(it.location.x - l.x) <= x && abs(it.location.y - l.y) <= y && abs(it.location.z - l.z) <= z
    }
}

data class Location(var world: World?, var x: Double, var y: Double, var z: Double) : ConfigurationSerializable {
    /**
     * The map's world name is ignored in this stub and every location lands in the one world,
     * unlike Bukkit, which looks the world up by name and rejects an unknown one.
     */
    constructor(map: Map<String, Any>) : this(Bukkit.server.world, map["x"] as Double, map["y"] as Double, map["z"] as Double)

    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block get() = world!!.getBlockAt(blockX, blockY, blockZ)

    fun clone() = copy()
    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
    fun add(v: org.bukkit.util.Vector) = add(v.x, v.y, v.z)
    /**
     * Writes no yaw or pitch, unlike Bukkit's Location, which serializes both.
     */
    override fun serialize() = mapOf("world" to world!!.name, "x" to x, "y" to y, "z" to z)
    /**
     * Gives only the three coordinates, unlike Bukkit's Location, whose text also names the world,
     * yaw and pitch.
     */
    override fun toString() = "$x $y $z"
}

data class NamespacedKey(val namespace: String, val key: String) {
    constructor(plugin: Plugin, key: String) : this(plugin.name.lowercase(), key)
}

enum class ChatColor(private val code: Char) {
    BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), DARK_GRAY('8'), BOLD('l');

    override fun toString() = "§$code"
}

enum class Material {
    AIR, PAPER, CLOCK, LODESTONE, RED_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE;

    val isAir get() = this == AIR
}
