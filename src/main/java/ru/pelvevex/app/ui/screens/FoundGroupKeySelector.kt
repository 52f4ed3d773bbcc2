/*
 * Gives each found group a string key, such as fg42 for chat id 42.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FoundGroupDto

internal object FoundGroupKeySelector : (FoundGroupDto) -> String {
    override fun invoke(group: FoundGroupDto) = "fg${group.chatId}"
}
