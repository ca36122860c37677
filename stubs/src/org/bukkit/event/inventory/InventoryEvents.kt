// Stand-in for the server API's inventory events.
package org.bukkit.event.inventory

import org.bukkit.entity.HumanEntity
import org.bukkit.event.Event
import org.bukkit.inventory.Inventory

class InventoryClickEvent(val whoClicked: HumanEntity, val inventory: Inventory, val slot: Int) : Event() {
    val currentItem get() = inventory.getItem(slot)
}

class InventoryDragEvent(val whoClicked: HumanEntity, val inventory: Inventory, val slot: Int) : Event()
