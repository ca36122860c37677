/*
 * Models one named waypoint with an integer ID and an owner, and marks it in the world with a
 * lodestone block under an invisible, named armor stand. serialize writes the fields under the
 * keys the map constructor reads back, so the two must change together. toItemStack turns the
 * waypoint into a menu item that carries its ID. createInWorld places the hologram, and
 * getConnectedArmorStand finds it again, respawning it once if it is gone.
 */
package dev.shrek.Waypoints.waypoints

import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldguard.bukkit.WorldGuardPlugin
import com.sk89q.worldguard.WorldGuard
import com.sk89q.worldguard.protection.flags.Flags
import dev.shrek.Waypoints.Main
import dev.shrek.Waypoints.util.lore
import dev.shrek.Waypoints.util.name
import dev.shrek.Waypoints.util.persistentData
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.OfflinePlayer
import org.bukkit.World
import org.bukkit.configuration.serialization.ConfigurationSerializable
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.util.Vector

class Waypoint(var name: String, var location: Location, var id: Int, var owner: OfflinePlayer) : ConfigurationSerializable {

    /**
     * toItemStack picks one of these at random on each call, so the same waypoint can show a
     * different color each time.
     */
    private val POSSIBLE_PANE_COLORS = arrayOf(
        Material.RED_STAINED_GLASS_PANE,
        Material.BLUE_STAINED_GLASS_PANE,
        Material.BLACK_STAINED_GLASS_PANE,
        Material.BROWN_STAINED_GLASS_PANE,
        Material.CYAN_STAINED_GLASS_PANE,
        Material.GRAY_STAINED_GLASS_PANE,
        Material.GREEN_STAINED_GLASS_PANE,
        Material.LIGHT_BLUE_STAINED_GLASS_PANE,
        Material.LIME_STAINED_GLASS_PANE,
        Material.ORANGE_STAINED_GLASS_PANE,
        Material.MAGENTA_STAINED_GLASS_PANE,
        Material.PINK_STAINED_GLASS_PANE,
        Material.PURPLE_STAINED_GLASS_PANE,
        Material.WHITE_STAINED_GLASS_PANE,
        Material.YELLOW_STAINED_GLASS_PANE
    )

    /**
     * Reads the keys written by serialize and resolves the stored UUID string back to a player
     * through Bukkit; a missing or wrongly typed entry fails at its cast.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(map: Map<String, Any>) : this(
        map["name"] as String,
        map["l"] as Location,
        map["id"] as Int,
        Bukkit.getOfflinePlayer(UUID.fromString(map["owner"] as String))
    )

    /**
     * Lore coordinates are block coordinates, which are floored, so x = -0.3 shows as X: -1; the
     * ID also goes into the item's persistent data under waypoint-id, where code that holds only
     * the item can read it.
     */
    fun toItemStack(): ItemStack {
        return ItemStack(
            POSSIBLE_PANE_COLORS.random()
        ).name(
            "${ChatColor.AQUA}$name ${ChatColor.DARK_GRAY}ID: $id"
        ).lore(
            arrayOf(
                "${ChatColor.BOLD}${ChatColor.YELLOW}Location:",
                "${ChatColor.RED}X: ${location.blockX}",
                "${ChatColor.GREEN}Y: ${location.blockY}",
                "${ChatColor.BLUE}Z: ${location.blockZ}"
            )
        ).persistentData(
            NamespacedKey(Main.inst, "waypoint-id"),
            id,
            PersistentDataType.INTEGER
        )
    }

    fun createInWorld(world: World, player: Player) {
        // Adds half a block on X and Z so the armor stand stands in the middle of the block, not
        // on its corner.
        val loc = location.clone().add(Vector(0.5, 0.0, 0.5))

        // With WorldGuard active, a player without build rights at the shifted spot gets no
        // hologram, no block and no message.
        if (Main.worldGuardEnabled) {
            val rc = WorldGuard.getInstance().platform.regionContainer
            val rq = rc.createQuery()

            if (!rq.testBuild(BukkitAdapter.adapt(loc), WorldGuardPlugin.inst().wrapPlayer(player), Flags.BUILD)) return
        }

        createInWorld(world, loc)
    }

    private fun createInWorld(world: World, loc: Location) {

        // Hidden, invulnerable, gravity-free and persistent, so only its green name shows above
        // the block and it is not despawned.
        val hologram = world.spawnEntity(loc, EntityType.ARMOR_STAND) as ArmorStand

        hologram.apply {
            isInvisible = true
            isInvulnerable = true
            setGravity(false)
            isCustomNameVisible = true
            customName = "${ChatColor.GREEN}$name"
            isCollidable = false
            isPersistent = true
            setCanPickupItems(false)
        }

        // Uses the unshifted block location, so the lodestone replaces whatever block is there.
        location.block.type = Material.LODESTONE
    }

    /**
     * Searches a box of 1 block around location and returns the first armor stand found,
     * whatever its origin; null when none is there even after one respawn.
     */
    fun getConnectedArmorStand(respawn: Boolean = true): ArmorStand? {
        // A radius of 1.0 around the unshifted location still reaches the hologram, which sits
        // half a block off on X and Z.
        val stands = location.world!!
            .getNearbyEntities(location, 1.0, 1.0, 1.0)
            .filter {
                it.type == EntityType.ARMOR_STAND
            }

        // No hologram found near the waypoint: spawn it again and look it up once more
        if (stands.isEmpty() && respawn) {
            createInWorld(
                location.world!!,
                location.clone().add(Vector(0.5, 0.0, 0.5))
            )
            // Passing false ends the recursion, so each call spawns at most one extra armor stand.
            return getConnectedArmorStand(false)
        }
        return stands.firstOrNull() as ArmorStand?
    }

    override fun serialize(): MutableMap<String, Any>  {
        return hashMapOf(
            Pair("name", name),
            Pair("l", location),
            Pair("id", id),
            Pair("owner", owner.uniqueId.toString())
        )
    }

    fun deserialize(map: Map<String, Any>): Waypoint {
        return Waypoint(map)
    }

    fun valueOf(map: Map<String, Any>): Waypoint {
        return Waypoint(map)
    }
}
