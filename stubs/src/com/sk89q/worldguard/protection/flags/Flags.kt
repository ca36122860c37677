// Replacement for WorldGuard's flags: only BUILD is tested.
package com.sk89q.worldguard.protection.flags

enum class Flags { BUILD }
