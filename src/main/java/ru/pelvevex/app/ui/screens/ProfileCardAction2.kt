/*
 * No-op click handler object whose invoke body is empty and stateless.
 */
package ru.pelvevex.app.ui.screens

private object ProfileCardAction2 : Function0<Unit> {
  override operator fun invoke() {

              }
}
