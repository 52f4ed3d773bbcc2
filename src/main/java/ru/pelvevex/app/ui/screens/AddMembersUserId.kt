/*
 * Key function that identifies each user by their id.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.UserDto

private object AddMembersUserId : (UserDto) -> Any? {
  override fun invoke(it: UserDto): Any? = it.id
}
