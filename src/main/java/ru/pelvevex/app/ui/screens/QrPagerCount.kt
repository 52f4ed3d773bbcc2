package ru.pelvevex.app.ui.screens

// Page count for the QR pager: one page per QR scheme.
internal val qrPagerCount: () -> Int = { QR_SCHEMES.size }
