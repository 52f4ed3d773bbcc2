/*
 * Sealed card states: loading, a resolved user, a group invite with its token, or failure.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.InviteInfoResponse
import ru.pelvevex.app.data.auth.UserDto

private sealed class CardData {
    object Loading : CardData()
    class User(val user: UserDto) : CardData()
    class Group(val info: InviteInfoResponse, val token: String) : CardData()
    object Fail : CardData()
}
