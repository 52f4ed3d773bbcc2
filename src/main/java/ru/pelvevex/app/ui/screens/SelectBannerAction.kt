/*
 * Bound to one banner, this action records that banner's id in menuBanner when invoked;
 * ClearMenuBannerAction resets it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.GroupBannerDto

internal class SelectBannerAction(
    private val b: GroupBannerDto,
    private val menuBanner: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        menuBanner.value = b.id
    }
}
