package dev.shrek.Waypoints.util

import dev.shrek.Waypoints.waypoints.Waypoint
import dev.shrek.Waypoints.waypoints.WaypointManager
import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.entity.ArmorStand
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

// A waypoint stands on the block at its location.
fun getWaypoint(block: Block): Waypoint? = WaypointManager.waypoints.values.find { it.location.block == block }

fun isWaypoint(block: Block): Boolean = getWaypoint(block) != null

// The hologram stands at the centre of the waypoint's block, where Waypoint.createInWorld spawns it.
fun getAccompanyingWaypoint(stand: ArmorStand): Waypoint? =
    WaypointManager.waypoints.values.find { it.location.clone().add(0.5, 0.0, 0.5) == stand.location }

fun ItemStack.name(name: String): ItemStack = apply { itemMeta = itemMeta!!.apply { setDisplayName(name) } }

fun ItemStack.lore(lore: Array<String>): ItemStack = apply { itemMeta = itemMeta!!.apply { this.lore = lore.toList() } }

fun <T : Any> ItemStack.persistentData(key: NamespacedKey, value: T, type: PersistentDataType<T>): ItemStack =
    apply { itemMeta = itemMeta!!.apply { persistentDataContainer.set(key, type, value) } }
