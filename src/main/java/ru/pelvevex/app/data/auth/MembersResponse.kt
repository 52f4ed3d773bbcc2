/*
 * Member list response; absent fields default to failure, no members, and role "member".
 */
package ru.pelvevex.app.data.auth

data class MembersResponse(
    val ok: Boolean = false,
    val members: List<MemberDto> = emptyList(),
    val myRole: String = "member",
    val error: String? = null
)
