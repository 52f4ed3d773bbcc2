/*
 * Wraps one whole-number degree value; no range or sign is enforced here.
 */
package ru.pelvevex.app.data.auth

data class RotateRequest(val deg: Int)
