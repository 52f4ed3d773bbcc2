/*
 * Lets any AndroidViewModel look up a string resource through its Application.
 */
package ru.pelvevex.app.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

internal fun AndroidViewModel.str(@androidx.annotation.StringRes id: Int): String =
    getApplication<Application>().getString(id)
