/*
 * Pairs an icon number with a label number; internal, so visible only within this module.
 */
package ru.pelvevex.app.ui.screens

internal data class Attach(val icon: Int, val labelRes: Int)
