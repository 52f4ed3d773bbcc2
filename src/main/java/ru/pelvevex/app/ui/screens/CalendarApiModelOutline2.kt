/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package ru.pelvevex.app.ui.screens

abstract class CalendarApiModelOutline2
