/*
 * Carries a new folder's name, with scope defaulting to "direct" when omitted.
 */
package ru.pelvevex.app.data.auth

data class CreateFolderRequest(val name: String, val scope: String = "direct")
