package ru.pelvevex.app.ui.screens

/** Default no-op callback for the group profile screen. */
private object GroupProfileNoOpCallback : (String, String) -> Unit {
    /**
     * Both arguments are ignored; one shared instance serves every default use.
     */
    override fun invoke(first: String, second: String) { /* no-op */ }
}
