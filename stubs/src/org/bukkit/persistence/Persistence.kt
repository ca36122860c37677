// Stand-in for the server API's persistent data on items.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataType<T> private constructor(val name: String) {
    companion object {
        val STRING = PersistentDataType<String>("STRING")
        val INTEGER = PersistentDataType<Int>("INTEGER")
    }
}

class PersistentDataContainer {
    private val values = HashMap<Pair<NamespacedKey, String>, Any>()

    fun <T : Any> set(key: NamespacedKey, type: PersistentDataType<T>, value: T) { values[key to type.name] = value }
    fun has(key: NamespacedKey, type: PersistentDataType<*>) = (key to type.name) in values
    /**
     * A value stored under another type gives null here, whereas Bukkit throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: NamespacedKey, type: PersistentDataType<T>) = values[key to type.name] as T?
}
