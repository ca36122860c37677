// Stand-in for the server API's inventory events.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Event
import org.bukkit.inventory.Inventory

/** inventory is the one on top; the click may be in the player's own, below it. */
class InventoryClickEvent(val whoClicked: HumanEntity, val inventory: Inventory, val slot: Int, val clickedInventory: Inventory = inventory) : Event() {
    val currentItem get() = clickedInventory.getItem(slot)
}

class InventoryDragEvent(val whoClicked: HumanEntity, val inventory: Inventory, val slot: Int) : Event()

class InventoryCloseEvent(val inventory: Inventory) : Event()
