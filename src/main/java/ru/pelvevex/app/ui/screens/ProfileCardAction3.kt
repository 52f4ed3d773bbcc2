/*
 * Stateless no-op click handler; calling invoke on it does nothing.
 */
package ru.pelvevex.app.ui.screens

private object ProfileCardAction3 : Function0<Unit> {
  override operator fun invoke() {

              }
}
