package ru.pelvevex.app.data.auth

/**
 * Request body carrying only the pelvevexId; no format check is done here.
 */
data class CreateDirectRequest(val pelvevexId: String)
