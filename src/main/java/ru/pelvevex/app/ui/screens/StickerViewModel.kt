/*
 * Holds sticker-pack state for a Compose screen. load fetches the pack list, then the owned pack
 * ids and coin balance; buy purchases one pack and updates the shared VCoins balance and the owned
 * set on success.
 */
package ru.pelvevex.app.ui.screens

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.stickers.StickerPack
import ru.pelvevex.app.data.stickers.StickerRepo
import ru.pelvevex.app.data.stickers.VCoins

class StickerViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuthRepository(app)

    var packs: List<StickerPack>? by mutableStateOf(null)
        private set
    var owned: Set<String> by mutableStateOf(emptySet()); private set
    var buying: String? by mutableStateOf(null)
        private set

    /**
     * Free packs count as unlocked even when their id is not in owned.
     */
    fun isUnlocked(p: StickerPack) = p.isFree || p.id in owned

    fun load() {
        viewModelScope.launch {
            // The pack list is set before the server call, so packs still appear when stickerState
            // fails.
            packs = StickerRepo.packs()
            when (val r = repo.stickerState()) {
                is ApiResult.Ok -> {
                    owned = r.data.ownedPackIds.toSet()
                    VCoins.set(r.data.vcoins)
                }
                is ApiResult.Err -> { /* owned stays unchanged */ }
            }
        }
    }

    fun buy(packId: String, onResult: (Boolean, String?) -> Unit) {
        // A call made while another purchase is running returns at once and never invokes
        // onResult.
        if (buying != null) return
        buying = packId
        viewModelScope.launch {
            when (val r = repo.buyStickerPack(packId)) {
                is ApiResult.Ok -> {
                    VCoins.set(r.data)
                    // Adds the pack locally without reloading, so {"a"} becomes {"a","b"} after
                    // buying "b".
                    owned = owned + packId
                    buying = null
                    onResult(true, null)
                }
                is ApiResult.Err -> {
                    buying = null
                    onResult(false, r.message)
                }
            }
        }
    }
}
