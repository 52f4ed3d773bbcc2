/*
 * Builds one notice string from a purchase result and passes it to onNotice. The context and pack
 * are fixed when the object is built.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import ru.pelvevex.app.R
import ru.pelvevex.app.data.stickers.StickerPack

/** Показать результат покупки пака. */
internal class StickerPurchaseNotice(private val onNotice: (String) -> Unit, private val ctx: Context, private val pack: StickerPack) {
    /**
     * On failure, a non-null msg replaces the generic failure text.
     */
    operator fun invoke(ok: Boolean, msg: String?) {
        onNotice(
            if (ok) ctx.getString(R.string.stickers_bought, pack.name)
            else msg ?: ctx.getString(R.string.stickers_buy_failed),
        )
    }
}
