// A held-back test of ConversationTest (src/test/kotlin/ru/pelvevex/app/ConversationTest.kt): it uses its helpers
// and joins it once it passes in every class run (now and then the menu keeps offering "sound on" after the
// unmute). Not compiled.

    @Test
    fun muteAndUnmute() {
        openChat("hi")
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_sound_off)); tap(str(R.string.mute_forever_short))
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        tap(str(R.string.action_sound_on))
        compose.onNodeWithContentDescription(str(R.string.cd_menu)).performClick()
        waitFor(str(R.string.action_sound_off))
    }
