/*
 * Request body with the ids of notifications to delete; ids defaults to null when not given.
 */
package ru.pelvevex.app.data.auth

data class DeleteNotificationsRequest(val ids: List<Long>? = null)
