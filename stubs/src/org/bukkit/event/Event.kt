// Stand-in for the server API's events: handlers are found by @EventHandler on a Listener.
package org.bukkit.event

import org.bukkit.Bukkit

@Retention(AnnotationRetention.RUNTIME)
annotation class EventHandler

interface Listener

/** All the events used here can be cancelled. */
open class Event {
    var isCancelled = false
}

object HandlerList {
    fun unregisterAll(listener: Listener) { Bukkit.getPluginManager().handlers.removeAll { it.first === listener } }
}
