/*
 * Request carrying ids in their new order; groupId may be null.
 */
package ru.pelvevex.app.data.auth

data class ArrangeRequest(
    val groupId: String?,
    val orderedIds: List<Long>,
)
