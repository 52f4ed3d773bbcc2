/*
 * Result of creating a folder: ok flag, the new folder if present, or error text.
 */
package ru.pelvevex.app.data.auth

data class CreateFolderResponse(
    val ok: Boolean = false,
    val folder: FolderDto? = null,
    val error: String? = null,
)
