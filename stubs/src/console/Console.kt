// The console start: plays the server's part for the plugin with the stand-ins of stubs/ (it is
// no Minecraft server). It loads the plugin, then turns typed lines into commands and events.
package console

import com.sk89q.worldguard.WorldGuard
import java.io.File
import net.milkbowl.vault.economy.Balances
import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.plugin.Plugin

class Console(dir: File, show: (String) -> Unit = ::println) {
    val server = Server(show)
    val economy = Balances()
    var player: Player? = null

    init {
        Bukkit.server = server
        WorldGuard.getInstance().regions.clear()
        server.pluginManager.plugins["Vault"] = object : Plugin { override val name = "Vault" }
        server.servicesManager.services[Economy::class.java] = economy
        server.pluginManager.load(dir)
        server.tick()
    }

    fun line(typed: String) {
        val text = typed.trim()
        val words = text.split(Regex(" +"))
        val n = words.drop(1).mapNotNull { it.toDoubleOrNull() }
        val at = { Location(server.world, n[0], n[1], n[2]) }
        val p = player
        when {
            text.startsWith("/") -> server.dispatch(p ?: server.console, text.drop(1))
            words[0] == "join" -> {
                player = server.players.getOrPut(words[1]) { Player(words[1], words.getOrNull(2) == "op", Location(server.world, 0.0, 64.0, 0.0)) }
                server.show("${words[1]} joined")
            }
            p == null -> server.show("join first")
            words[0] == "tp" -> p.location = at()
            words[0] == "break" -> if (!call(BlockBreakEvent(at().block, p)).isCancelled) at().block.type = org.bukkit.Material.AIR
            words[0] == "use" -> call(PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, at().block))
            // Unlike a real server, where a player interacts with the entity they aim at,
            // "interact X Y Z" picks the armor stand with the smallest squared distance to that
            // point, however far away it is. With stands at (0.5, 64, 0.5) and (10.5, 64, 0.5),
            // "interact 1 64 1" picks the first, at a squared distance of 0.5.
            words[0] == "interact" -> server.world.entities.filterIsInstance<ArmorStand>()
                .minByOrNull { it.location.let { l -> (l.x - n[0]) * (l.x - n[0]) + (l.y - n[1]) * (l.y - n[1]) + (l.z - n[2]) * (l.z - n[2]) } }
                ?.let { call(PlayerInteractAtEntityEvent(p, it)) } ?: server.show("no armor stand")
            words[0] == "click" || words[0] == "drag" -> p.openInventory?.let {
                call(if (words[0] == "click") InventoryClickEvent(p, it, n[0].toInt(), if (words.getOrNull(2) == "own") p.inventory else it) else InventoryDragEvent(p, it, n[0].toInt()))
            } ?: server.show("no inventory open")
            words[0] == "close" -> p.closeInventory()
            words[0] == "money" -> economy.balances[p.uniqueId] = n[0]
            words[0] == "region" -> WorldGuard.getInstance().regions += WorldGuard.Region(p.uniqueId, at(), Location(server.world, n[3], n[4], n[5]))
            else -> server.show("unknown line: $text")
        }
        server.tick()
    }

    private fun <E : Event> call(event: E) = server.pluginManager.callEvent(event).also {
        if (it.isCancelled) server.show("${it.javaClass.simpleName} cancelled")
    }

    fun stop() = server.pluginManager.disable()
}

fun main() {
    val console = Console(File("run"))
    generateSequence(::readLine).takeWhile { it.trim() != "stop" }.forEach(console::line)
    console.stop()
}
