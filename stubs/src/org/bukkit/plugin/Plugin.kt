// Stand-in for the server API's plugin manager and services: it loads the plugin of plugin.yml,
// keeps its commands and permission defaults, and calls the @EventHandler methods of listeners.
package org.bukkit.plugin

import java.io.File
import java.lang.reflect.Method
import org.bukkit.command.Command
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

interface Plugin {
    val name: String
}

class PluginManager {
    val plugins = LinkedHashMap<String, Plugin>()
    val commands = HashMap<String, Command>()
    private val defaults = HashMap<String, String>()
    val handlers = ArrayList<Pair<Listener, Method>>()

    fun getPlugin(name: String) = plugins[name]

    /** Reads plugin.yml from the classpath, makes its main class with the data folder plugins/NAME and enables it. */
    @Suppress("UNCHECKED_CAST")
    fun load(dir: File) {
        val description = Yaml().load<Map<String, Any>>(javaClass.getResourceAsStream("/plugin.yml"))
        val plugin = Class.forName(description["main"] as String).getConstructor().newInstance() as JavaPlugin
        plugin.name = description["name"] as String
        plugin.dataFolder = File(dir, "plugins/" + plugin.name)
        (description["commands"] as Map<String, Map<String, Any>?>).forEach { (name, c) ->
            commands[name] = Command(name, c?.get("usage")?.toString() ?: "/$name")
        }
        (description["permissions"] as Map<String, Map<String, Any>>?)?.forEach { (name, p) ->
            defaults[name] = p["default"].toString()
        }
        plugins[plugin.name] = plugin
        plugin.onEnable()
    }

    fun disable() = plugins.values.filterIsInstance<JavaPlugin>().forEach { it.onDisable() }

    /** plugin.yml's default for a permission: true, false, op or not op; ops only when it names none. */
    fun byDefault(name: String, op: Boolean) = when (defaults[name]) {
        "true" -> true
        "false" -> false
        "not op" -> !op
        else -> op
    }

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.forEach { handlers += listener to it }
    }

    fun <E : Event> callEvent(event: E) = event.also {
        for ((listener, method) in handlers.toList()) if (method.parameterTypes[0].isInstance(event)) method.invoke(listener, event)
    }
}

class ServicesManager {
    val services = HashMap<Class<*>, Any>()

    fun <T> getRegistration(type: Class<T>) = services[type]?.let { RegisteredServiceProvider(type.cast(it)) }
}

class RegisteredServiceProvider<T>(private val provider: T) {
    fun getProvider() = provider
}
