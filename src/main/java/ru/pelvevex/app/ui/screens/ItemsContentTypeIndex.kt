/*
 * Gives each indexed author a content type, which ItemsNoContentType always makes null.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryAuthorDto

internal val ItemsContentTypeIndex: List<StoryAuthorDto>.(Int) -> Any? = { i -> ItemsNoContentType(this[i]) }
