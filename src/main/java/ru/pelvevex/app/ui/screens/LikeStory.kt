/*
 * Sends a like, and sets liked back to false only when the request returns Err; any other result
 * leaves it as is.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository

internal suspend fun likeStory(repo: AuthRepository, id: Long, liked: MutableState<Boolean>) {
            when (repo.likeStory(id)) {
                is ApiResult.Err -> liked.value = false   // откат при ошибке
                else -> Unit
            }
        }
