/*
 * Calls the view model's catchUp once for each Unit the collected flow emits.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

class CatchUpCollector(
    private val vm: ChatViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        vm.catchUp()
    }
}
