// Stand-in for the server API's object serialization: a registered class is made again through
// its constructor that takes the serialized map.
package org.bukkit.configuration.serialization

import org.bukkit.Location

interface ConfigurationSerializable {
    fun serialize(): Map<String, Any>
}

object ConfigurationSerialization {
    private val classes = HashMap<String, Class<out ConfigurationSerializable>>()

    init { registerClass(Location::class.java) }

    fun registerClass(type: Class<out ConfigurationSerializable>) { classes[type.name] = type }

    fun deserializeObject(map: Map<String, Any>) = classes[map["=="]]?.getConstructor(Map::class.java)?.newInstance(map)
}
