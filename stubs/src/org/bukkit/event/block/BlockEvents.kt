// Stand-in for the server API's block events.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Event

class BlockBreakEvent(val block: Block, val player: Player) : Event()

enum class Action { RIGHT_CLICK_BLOCK }
