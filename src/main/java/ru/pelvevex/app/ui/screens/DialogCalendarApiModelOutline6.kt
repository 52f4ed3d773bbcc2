package ru.pelvevex.app.ui.screens
