// Stand-in for the server API's vector.
package org.bukkit.util

class Vector(val x: Double, val y: Double, val z: Double)
