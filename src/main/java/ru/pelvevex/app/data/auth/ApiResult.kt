/*
 * A call's outcome: either Ok holding data or Err holding a message.
 */
package ru.pelvevex.app.data.auth

sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    /**
     * Nothing lets one Err fit any ApiResult<T>, since T is covariant.
     */
    data class Err(val message: String) : ApiResult<Nothing>()
}
