/*
 * Process-wide V-COIN balance, observable as a StateFlow and starting at 0.
 */
package ru.pelvevex.app.data.stickers

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Глобальный баланс V-COIN. */
object VCoins {
    private val _balance = MutableStateFlow(0)
    val balance: StateFlow<Int> = _balance
    /**
     * Setting an equal value emits nothing.
     */
    fun set(v: Int) { _balance.value = v }
}
