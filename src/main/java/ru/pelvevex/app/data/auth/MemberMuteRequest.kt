/*
 * Request body carrying a single duration string for muting a member.
 */
package ru.pelvevex.app.data.auth

data class MemberMuteRequest(val duration: String)
