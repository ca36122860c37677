// Stand-in for the server API's YAML files, on the real SnakeYAML: values on dotted paths, and
// ConfigurationSerializable values written as their serialize() map with their class under "==".
package org.bukkit.configuration.file

import java.io.File
import org.bukkit.configuration.serialization.ConfigurationSerializable
import org.bukkit.configuration.serialization.ConfigurationSerialization
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

open class FileConfiguration {
    private var root: MutableMap<String, Any?> = LinkedHashMap()

    fun get(path: String) = path.split('.').fold<String, Any?>(root) { map, key -> (map as? Map<*, *>)?.get(key) }
    fun getBoolean(path: String) = get(path) as? Boolean ?: false
    fun getDouble(path: String) = (get(path) as? Number)?.toDouble() ?: 0.0
    /** Only the top-level keys: the plugin asks for no deeper ones. */
    fun getKeys(deep: Boolean) = root.keys.toSet()

    @Suppress("UNCHECKED_CAST")
    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        val map = keys.dropLast(1).fold(root) { map, key -> map.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?> }
        if (value == null) map.remove(keys.last()) else map[keys.last()] = value
    }

    /**
     * No parent folders are made in this stub, so a missing folder makes the write throw, unlike
     * Bukkit, whose save creates them first.
     */
    fun save(file: File) = file.writeText(Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(write(root)))

    @Suppress("UNCHECKED_CAST")
    fun load(file: File) { root = read(Yaml().load(file.readText())) as? MutableMap<String, Any?> ?: LinkedHashMap() }

    private fun write(value: Any?): Any? = when (value) {
        is ConfigurationSerializable -> write(mapOf("==" to value.javaClass.name) + value.serialize())
        is Map<*, *> -> value.mapValues { write(it.value) }
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(value: Any?): Any? = if (value !is Map<*, *>) value else
        value.entries.associateTo(LinkedHashMap()) { it.key.toString() to read(it.value) }
            .let { if ("==" in it) ConfigurationSerialization.deserializeObject(it as Map<String, Any>) else it }
}

class YamlConfiguration : FileConfiguration() {
    companion object {
        fun loadConfiguration(file: File) = YamlConfiguration().apply { load(file) }
    }
}
