/*
 * Holds one shared lambda that returns a MemberDto's id, typed as Any.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.MemberDto

internal val MemberIdKey: (MemberDto) -> Any = { it.id }
