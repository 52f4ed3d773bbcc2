/*
 * No-op click handler; invoking this single shared object has no effect.
 */
package ru.pelvevex.app.ui.screens

private object OtherHeaderAction : Function0<Unit> {
  override operator fun invoke() {

            }
}
