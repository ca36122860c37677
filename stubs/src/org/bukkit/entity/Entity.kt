// Stand-in for the server API's entities: armor stands in the world, and players.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.OfflinePlayer
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.bukkit.inventory.Inventory
import org.bukkit.plugin.Plugin

enum class EntityType { ARMOR_STAND, PLAYER }

open class Entity(val type: EntityType, var location: Location) {
    val world: World get() = location.world!!

    open fun remove() { world.entities.remove(this) }
}

class ArmorStand(location: Location) : Entity(EntityType.ARMOR_STAND, location) {
    var customName: String? = null
    var isCustomNameVisible = false
    var isInvisible = false
    var isInvulnerable = false
    var isCollidable = true
    var isPersistent = false
    var hasGravity = true
        private set
    var canPickupItems = true
        private set

    fun setGravity(gravity: Boolean) { hasGravity = gravity }
    fun setCanPickupItems(pickup: Boolean) { canPickupItems = pickup }

    /**
     * Removal also prints the stand's name in this stub, whereas Bukkit's remove writes nothing.
     */
    override fun remove() {
        super.remove()
        Bukkit.server.showSpawned()
        Bukkit.server.show("armor stand '${Bukkit.server.strip(customName)}' removed")
    }
}

typealias HumanEntity = Player

class Player(val name: String, val isOp: Boolean, location: Location) : Entity(EntityType.PLAYER, location), OfflinePlayer, CommandSender {
    override val uniqueId: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
    private val attachments = ArrayList<PermissionAttachment>()
    var openInventory: Inventory? = null
    val inventory = Inventory(36, "$name's inventory")

    override fun sendMessage(message: String) = Bukkit.server.show("$name sees: " + Bukkit.server.strip(message))

    /** A node set by an attachment wins; else plugin.yml's default for it; else ops only. */
    override fun hasPermission(name: String) =
        attachments.firstNotNullOfOrNull { it.permissions[name] } ?: Bukkit.getPluginManager().byDefault(name, isOp)

    fun addAttachment(plugin: Plugin) = PermissionAttachment().also { attachments += it }

    fun openInventory(inventory: Inventory) {
        closeInventory()
        openInventory = inventory
        inventory.changed = true
    }

    fun closeInventory() {
        openInventory?.let { Bukkit.getPluginManager().callEvent(InventoryCloseEvent(it)) }
        openInventory = null
    }

    /**
     * Fires no PlayerTeleportEvent and always returns true in this stub, unlike Bukkit, where a
     * cancelled teleport event makes it return false.
     */
    fun teleport(to: Location, cause: TeleportCause): Boolean {
        location = to.clone()
        Bukkit.server.show("$name teleported to $location")
        return true
    }
}

class PermissionAttachment {
    val permissions = HashMap<String, Boolean>()

    fun setPermission(name: String, value: Boolean) { permissions[name] = value }
}
