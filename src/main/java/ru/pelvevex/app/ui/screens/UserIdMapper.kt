/*
 * Returns a user's id as an untyped value for callers.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.UserDto

private object UserIdMapper : (UserDto) -> Any? {
    override fun invoke(it: UserDto): Any? = it.id
}
