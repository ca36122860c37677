// Stand-in for the server API's inventories and items.
package org.bukkit.inventory

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.persistence.PersistentDataContainer

class Inventory(size: Int, val title: String) {
    val items = arrayOfNulls<ItemStack>(size)
    /** Set by every change; the server shows an open inventory again when it is set. */
    var changed = false

    fun setItem(slot: Int, item: ItemStack?) {
        items[slot] = item
        changed = true
    }

    fun getItem(slot: Int) = items[slot]
}

class ItemStack(var type: Material) {
    var itemMeta: ItemMeta? = if (type.isAir) null else ItemMeta()

    fun describe() = Bukkit.server.strip("${itemMeta?.displayName ?: type} ${itemMeta?.lore.orEmpty()}")
}

class ItemMeta {
    var displayName: String? = null
        private set
    var lore: List<String>? = null
    val persistentDataContainer = PersistentDataContainer()

    fun setDisplayName(name: String) { displayName = name }
}
