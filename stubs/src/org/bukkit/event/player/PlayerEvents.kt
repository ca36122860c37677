// Stand-in for the server API's player events.
package org.bukkit.event.player

import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.block.Action

/**
 * Carries no hand or item in this stub, unlike Bukkit's event.
 */
class PlayerInteractEvent(val player: Player, val action: Action, val clickedBlock: Block?) : Event()

class PlayerInteractAtEntityEvent(val player: Player, val rightClicked: Entity) : Event()

class PlayerTeleportEvent {
    enum class TeleportCause { PLUGIN }
}
