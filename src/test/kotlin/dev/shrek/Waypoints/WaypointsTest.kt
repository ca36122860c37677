/*
 * Tests the plugin end to end by typing lines into the Console from stubs/ and reading what the
 * server shows. Each test gets a new temp folder, an emptied WaypointManager map and a fresh
 * console that enables the plugin. run feeds lines and returns only their output, and the
 * console's current player carries over between calls. restart disables the plugin and enables a
 * new one on the same folder, so the map starts empty but config.yml and waypoints.yml survive;
 * loading and cost settings are tested that way.
 */
package dev.shrek.Waypoints

import console.Console
import dev.shrek.Waypoints.waypoints.WaypointManager
import java.io.File
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.EntityType
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Drives the plugin through the console of stubs/, as the server joins it. */
class WaypointsTest {
    /**
     * A new folder per test, so a config or saved file from one test never reaches another.
     */
    @TempDir
    lateinit var dir: File
    /**
     * Collects every line the server shows; run clears it so each call returns only its own lines.
     */
    private val out = StringBuilder()
    private lateinit var console: Console
    /**
     * A getter, so it always reads the manager's current map, which is shared by all tests and by
     * every console.
     */
    private val waypoints get() = WaypointManager.waypoints
    /**
     * Read fresh on each access, so it shows the file as the last save left it.
     */
    private val saved get() = File(dir, "plugins/Waypoints/waypoints.yml").readText()

    /** A new server: the plugin's map starts empty, as in a new process. */
    @BeforeEach
    fun start() {
        // Cleared before the console is made, so whatever the newly enabled plugin puts into the
        // map is kept.
        waypoints.clear()
        console = Console(dir) { out.appendLine(it) }
    }

    private fun restart() {
        // Disables the running plugin before a new one is enabled on the same folder, whose files
        // are kept.
        console.stop()
        start()
    }

    /**
     * Lines run in order, and the player who acts is whoever joined last, even in an earlier call.
     */
    private fun run(vararg lines: String): String {
        out.clear()
        lines.forEach(console::line)
        return out.toString()
    }

    private fun enableCost(kind: String) {
        // Only the named cost is on, at 10: kind "create" writes create-cost. The restart makes
        // the plugin read the new file.
        File(dir, "plugins/Waypoints/config.yml").writeText("waypoints:\n  costs:\n    $kind-cost: {enabled: true, amount: 10}\n")
        restart()
    }

    @Test
    fun enablingGivesConfigAndCommandsThatAnswer() {
        assertTrue(File(dir, "plugins/Waypoints/config.yml").readText().contains("teleport-cost"))
        // With no argument the executor returns false, so the server sends the usage with
        // <command> replaced by the label.
        assertTrue(run("join Alex", "/waypoint").contains("Alex sees: /waypoint <name>"))
        assertTrue(run("/waygui").contains("Alex sees: Insufficient permissions!"))
        // Alex may create the waypoint but not save it, so the file must not name home yet.
        val refused = run("/waypoint home", "/waysave")
        assertTrue(refused.contains("Alex sees: Insufficient permissions!"))
        assertFalse(saved.contains("home"))
    }

    @Test
    fun waypointCommandPlacesLodestoneAndHologram() {
        val shown = run("join Alex", "/waypoint home")
        // Players join at 0 64 0, so the lodestone goes there and the hologram at the block's
        // centre, 0.5 64.0 0.5.
        assertTrue(shown.contains("block 0 64 0 is now LODESTONE"))
        assertTrue(shown.contains("armor stand 'home' spawned at 0.5 64.0 0.5"))
        val alex = console.server.players["Alex"]!!
        assertEquals("home", WaypointManager.getAllWaypointsForPlayer(alex).values.single().name)
        // The op Steve sees the only waypoint in slot 0 together with its id, the map's single
        // key.
        assertTrue(run("join Steve op", "/waygui").contains("0: home ID: ${waypoints.keys.single()} [Location:, X: 0, Y: 64, Z: 0]"))
    }

    @Test
    fun createCostIsChargedOrRefused() {
        enableCost("create")
        val refused = run("join Alex", "money 5", "/waypoint home")
        assertTrue(refused.contains("Alex sees: Not enough money for teleport!"))
        assertFalse(refused.contains("LODESTONE"))
        assertTrue(waypoints.isEmpty())
        assertTrue(run("money 15", "/waypoint home").contains("LODESTONE"))
        // 15 minus the cost of 10 leaves 5.0; only Alex was given money, so the map holds one
        // balance.
        assertEquals(5.0, console.economy.balances.values.single())
    }

    @Test
    fun worldGuardRegionOfAnotherPlayerForbidsWaypoints() {
        // Bob's region from -5 60 -5 to 5 70 5 covers 0 64 0, yet Bob may build there because he
        // owns it; Alex at 2 64 2 is inside it and gets neither block nor hologram.
        assertTrue(run("join Bob", "region -5 60 -5 5 70 5", "/waypoint mine").contains("LODESTONE"))
        val shown = run("join Alex", "tp 2 64 2", "/waypoint home")
        assertFalse(shown.contains("LODESTONE"))
        assertFalse(shown.contains("armor stand"))
    }

    @Test
    fun rightClickingWaypointOpensGui() {
        run("join Steve", "/waypoint home")
        // A stray armor stand with no waypoint beneath it, used below to show that interacting
        // with it opens nothing.
        console.server.world.spawnEntity(Location(console.server.world, 9.5, 64.0, 9.5), EntityType.ARMOR_STAND)
        val block = run("join Alex", "use 0 64 0")
        assertTrue(block.contains("0: home ID:"))
        assertTrue(block.contains("PlayerInteractEvent cancelled"))
        // interact picks the nearest stand: the hologram at 0.5 64.0 0.5 is a squared distance of
        // 0.5 away, the stray one 162.5.
        assertTrue(run("join Bob", "interact 0 64 0").contains("0: home ID:"))
        // The exact match proves that a plain block and the stray stand give no output beyond the
        // join line.
        assertEquals("Carl joined\n", run("join Carl", "use 3 64 3", "interact 9 64 9"))
        run("join Dan")
        // An attachment outranks plugin.yml's defaults, so denying waypoints.tp keeps both ways
        // from opening an inventory.
        console.server.players["Dan"]!!.addAttachment(Main.inst).setPermission("waypoints.tp", false)
        assertFalse(run("use 0 64 0", "interact 0 64 0").contains("inventory"))
    }

    @Test
    fun waysaveWritesEveryWaypoint() {
        assertTrue(run("join Steve op", "/waypoint home", "tp 5 70 5", "/waypoint tower", "/waysave").contains("Waypoints saved!"))
        for (id in waypoints.keys) assertTrue(saved.contains("'$id':"))
    }

    @Test
    fun savedWaypointsLoadAtStartWithTheirOwners() {
        run("join Alex", "/waypoint home", "tp 5 70 5", "/waypoint tower")
        restart()
        val gui = run("join Steve op", "/waygui")
        assertTrue(gui.contains("home ID: ") && gui.contains("[Location:, X: 0, Y: 64, Z: 0]"))
        assertTrue(gui.contains("tower ID: ") && gui.contains("[Location:, X: 5, Y: 70, Z: 5]"))
        assertTrue(run("join Alex", "break 5 70 5").contains("armor stand 'tower' removed"))
        assertEquals(listOf("home"), waypoints.values.map { it.name })
    }

    @Test
    fun breakingRemovesJustThatWaypointForGood() {
        run("join Alex", "/waypoint a", "tp 5 64 0", "/waypoint b", "join Bob", "tp 9 64 0", "/waypoint c")
        // Bob may not break Alex's a, Alex may break his own, and the op Steve may break Bob's c,
        // which leaves only b.
        assertTrue(run("break 0 64 0").contains("BlockBreakEvent cancelled"))
        assertFalse(run("join Alex", "break 0 64 0").contains("cancelled"))
        assertFalse(run("join Steve op", "break 9 64 0").contains("cancelled"))
        assertEquals(listOf("b"), waypoints.values.map { it.name })
        // Each restart follows a save, so the check after it shows that the removals reached the
        // file.
        run("/waysave")
        restart()
        assertEquals(listOf("b"), waypoints.values.map { it.name })
        run("join Steve op", "break 5 64 0", "/waysave")
        restart()
        assertTrue(waypoints.isEmpty())
    }

    @Test
    fun guiTeleportsOntoTheWaypointAndKeepsIt() {
        // The live handler list, counted now so the close at the end can show that the GUI's
        // listener is gone again.
        val handlers = console.server.pluginManager.handlers
        val listening = handlers.size
        val first = run("join Steve op", "/waypoint home", "tp 9 64 9", "/waygui", "click 0", "tp 9 64 9", "click 0", "drag 0")
        // Each click on slot 0 lands one block above the block's centre, and the repeated click
        // while the GUI stays open teleports a second time.
        assertEquals(2, first.split("Steve teleported to 0.5 65.0 0.5").size - 1)
        assertTrue(first.contains("InventoryDragEvent cancelled"))
        // The stored location is unchanged, even though Location.add changes the object it is
        // called on.
        assertEquals("0.0 64.0 0.0", waypoints.values.single().location.toString())
        console.player!!.inventory.setItem(3, ItemStack(Material.PAPER))
        // Paper in the player's own inventory, at a slot number the GUI also uses, must not
        // teleport.
        assertFalse(run("tp 9 64 9", "click 3 own").contains("teleported"))
        run("close")
        assertEquals(listening, handlers.size)
    }

    @Test
    fun teleportCostIsChargedOrRefused() {
        enableCost("teleport")
        val refused = run("join Steve op", "/waypoint home", "/waygui", "click 0")
        assertTrue(refused.contains("Steve sees: Not enough money for teleport!"))
        assertFalse(refused.contains("teleported"))
        assertTrue(run("money 15", "click 0").contains("teleported"))
        assertEquals(5.0, console.economy.balances.values.single())
    }

    @Test
    fun guiPagesHold36Waypoints() {
        run("join Steve op")
        // 37 waypoints, w0 to w36, one per block along x, while a page holds 36, so exactly one
        // falls to the second page.
        for (i in 0..36) run("tp $i 64 0", "/waypoint w$i")
        val first = run("/waygui")
        val last = (0..36).single { !first.contains(": w$it ID") }
        assertTrue(first.contains("Page: 0/1"))
        val next = run("click 44")
        assertTrue(next.contains("0: w$last ID") && next.contains("Page: 1/1"))
        // On the last page the next button changes nothing, so no inventory is shown again.
        assertFalse(run("click 44").contains("inventory"))
        // Slot 36 leads back to the first page.
        assertTrue(run("click 36").contains("Page: 0/1"))
    }
}
