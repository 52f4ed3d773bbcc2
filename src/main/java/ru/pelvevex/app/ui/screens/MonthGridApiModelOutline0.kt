/*
 * Abstract class declaring no members, so subclasses inherit only Any.
 */
package ru.pelvevex.app.ui.screens

abstract class MonthGridApiModelOutline0
