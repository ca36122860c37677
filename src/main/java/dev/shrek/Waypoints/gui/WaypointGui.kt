/*
 * Shows a paged 45-slot menu of the waypoints a player may use and teleports the player on click.
 * Slots 0–35 hold up to 36 waypoint items per page, and the bottom row holds Back, a page clock
 * and Next. The page index pag is shared by rendering and the click handler, which changes it and
 * redraws one tick later.
 */
package dev.shrek.Waypoints.gui

import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.waypoints.WaypointManager
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.entity.HumanEntity
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.scheduler.BukkitRunnable
import kotlin.math.floor

class WaypointGui(var plugin: Main) : Listener {
    private var inv: Inventory? = null
    private var pag = 0
    // back is on slot 36, next is on 44
    fun initializeItems(player: Player, page: Int) {
        var pg = page
        // Clamps the requested page into 0..calcMaxPages; for example, 80 waypoints give a max
        // page of 2, so a request for page 5 becomes page 2.
        if (pg > calcMaxPages(player)) pg = calcMaxPages(player)
        if (pg < 0) pg = 0

        clearInv()
        val vals = WaypointManager.getAllWaypointsForPlayer(player).values

        var i = 0

        do {
            i++

            var item: ItemStack? = try {
                // The index is slot plus page times 36, so slot 0 on page 1 reads waypoint 36.
                // Past the end the array access throws, and the slot is set to air.
                vals[i - 1 + (pg * 36)].toItemStack()
            } catch (ignored: ArrayIndexOutOfBoundsException) {
                ItemStack(Material.AIR)
            }
            inv!!.setItem(i - 1, item)
        } while (i <= 35)
        var button: ItemStack
        do {
            i++
            button = ItemStack(Material.PAPER)
            val im = button.itemMeta
            // Only slots 36, 40 and 44 get buttons; every other bottom-row slot is set to air.
            button = when (i - 1) {
                36 -> {
                    im!!.setDisplayName("${ChatColor.BOLD}${ChatColor.LIGHT_PURPLE}Back")
                    im.persistentDataContainer.set(NamespacedKey(Main.inst, "pagination"), PersistentDataType.STRING, "back")
                    button.itemMeta = im
                    button
                }
                40 -> {
                    button = ItemStack(Material.CLOCK)
                    // The clock is a new ItemStack that reuses the paper's meta without a
                    // pagination tag, so clicking it does nothing.
                    im!!.setDisplayName("${ChatColor.BOLD}${ChatColor.LIGHT_PURPLE}Page: $pag/${calcMaxPages(player)}")
                    button.itemMeta = im
                    button
                }
                44 -> {
                    im!!.setDisplayName("${ChatColor.BOLD}${ChatColor.LIGHT_PURPLE}Next")
                    im.persistentDataContainer.set(NamespacedKey(Main.inst, "pagination"), PersistentDataType.STRING, "forward")
                    button.itemMeta = im
                    button
                }
                else -> {
                    button = ItemStack(Material.AIR)
                    button
                }
            }
            inv!!.setItem(i - 1, button)
        } while (i <= 44)
    }

    fun clearInv() {
        var i = 0
        do {
            i++

            inv!!.setItem(i - 1, ItemStack(Material.AIR))
        } while (i <= 44)
    }

    fun initializeItems(p: Player) {
        clearInv()
        initializeItems(p, pag)
    }

    fun calcMaxPages(p: Player): Int {
        // Zero-based last page index, floor((n-1)/36): 0 or 36 waypoints give 0, and 37 give 1.
        return floor((WaypointManager.getAllWaypointsForPlayer(p).values.size - 1).coerceAtLeast(0) / 36.0).toInt()
    }

    init {
        // Create a new inventory, with no owner (as this isn't a real inventory), a size of 45, called example
        inv = Bukkit.createInventory(null, 45, "Example")
    }

    fun openInventory(ent: HumanEntity) {
        initializeItems(ent as Player)
        ent.openInventory(inv!!)
    }

    @EventHandler
    fun onInventoryClick(e: InventoryClickEvent) {
        if (e.inventory !== inv) {
            return
        }

        e.isCancelled = true
        val clickedItem = e.currentItem
        // verify current item is not null
        if (clickedItem == null || clickedItem.type.isAir) {
            return
        }
        val waypointIdKey = NamespacedKey(plugin, "waypoint-id")
        val paginationKey = NamespacedKey(plugin, "pagination")
        val im = clickedItem.itemMeta
        val psc = im?.persistentDataContainer
        var wayID: Int? = null
        val p = e.whoClicked as Player
        if (psc != null) {
            // Waypoint items carry waypoint-id and buttons carry pagination; an item with neither
            // leaves wayID null and is ignored below.
            if (psc.has(waypointIdKey, PersistentDataType.INTEGER)) {
                wayID = psc.get(waypointIdKey, PersistentDataType.INTEGER)!!
            } else if (psc.has(paginationKey, PersistentDataType.STRING)) {
                val s = psc.get(paginationKey, PersistentDataType.STRING)
                if (s == "forward") {
                    // At the last page Next pushes pag past it, then clamps it back and returns
                    // without redrawing.
                    pag++
                    if (pag > calcMaxPages(p)) {
                        pag = calcMaxPages(p)
                        return
                    }
                    //<< set paginator items for next page and return
                    object : BukkitRunnable() {
                        override fun run() {
                            initializeItems(p, pag)
                        }
                    }.runTaskLater(plugin, 1L)

                    return
                } else if (s == "back") {
                    // Back mirrors Next: below page 0 it resets to 0 and returns without
                    // redrawing.
                    pag--
                    if (pag < 0) {
                        pag = 0
                        return
                    }
                    //<< set paginator items for back page and return
                    object : BukkitRunnable() {
                        override fun run() {
                            initializeItems(p, pag)
                        }
                    }.runTaskLater(plugin, 1L)

                    return
                }
            }
        }
        // Only clicks in the waypoint grid on an item with a waypoint-id get past here.
        if (e.slot >= 36 || wayID == null) return
        // The id is looked up in this player's own waypoint map, and the !! throws if it is not
        // there.
        val way = WaypointManager.getAllWaypointsForPlayer(p).get(wayID)!!
        if (Main.vaultEnabled && Main.tpCostEnabled) {
            // With Vault and teleport costs both on, the configured amount is withdrawn first, and
            // a failed withdrawal stops the teleport with a message.
            if (!Main.econ.withdrawPlayer(p, Main.mConfig.getDouble("waypoints.costs.teleport-cost.amount")).transactionSuccess()) {
                p.sendMessage(ChatColor.RED.toString() + "Not enough money for teleport!")
                return
            }
        }
        val toTP = way.location.clone()

        // Moves to the block's centre and one block up from the waypoint location.
        toTP.add(0.5, 1.0, 0.5)
        p.teleport(toTP, PlayerTeleportEvent.TeleportCause.PLUGIN)
    }

    @EventHandler
    fun onInventoryClick(e: InventoryDragEvent) {
        if (e.inventory == inv) {
            e.isCancelled = true
        }
    }

    // Each open registers a new WaypointGui, so it stops listening once its inventory is closed.
    @EventHandler
    fun onInventoryClose(e: InventoryCloseEvent) {
        // This fires for every inventory close, so the identity check limits unregistering to this
        // instance's own menu.
        if (e.inventory === inv) HandlerList.unregisterAll(this)
    }
}

/**
 * Copies the collection to an array on every call so it can be indexed; an out-of-range index
 * throws ArrayIndexOutOfBoundsException, which initializeItems catches.
 */
private inline operator fun <reified E> Collection<E>.get(i: Int): E {
    return this.toTypedArray()[i]
}
