// Small working replacement for Vault's economy (not the real one): a balance a player, 0 at first.
package net.milkbowl.vault.economy

import java.util.UUID
import org.bukkit.OfflinePlayer

interface Economy {
    fun withdrawPlayer(player: OfflinePlayer, amount: Double): EconomyResponse
}

class EconomyResponse(private val success: Boolean) {
    fun transactionSuccess() = success
}

class Balances : Economy {
    val balances = HashMap<UUID, Double>()

    /** Takes the amount only when the balance covers it. */
    override fun withdrawPlayer(player: OfflinePlayer, amount: Double): EconomyResponse {
        val balance = balances[player.uniqueId] ?: 0.0
        if (balance < amount) return EconomyResponse(false)
        balances[player.uniqueId] = balance - amount
        return EconomyResponse(true)
    }
}
