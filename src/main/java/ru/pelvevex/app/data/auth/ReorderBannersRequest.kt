/*
 * Holds only a list of banner ids, so any ordering lives in list position.
 */
package ru.pelvevex.app.data.auth

data class ReorderBannersRequest(val ids: List<Long>)
