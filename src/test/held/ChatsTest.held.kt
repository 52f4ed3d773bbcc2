// Held-back tests of ChatsTest (src/test/kotlin/ru/pelvevex/app/ChatsTest.kt): they use its helpers and join it
// once they no longer stall in the full run. Not compiled.

    @Test
    @Config(qualifiers = "xhdpi") // robolectric#8460
    fun newMessageStartsADirectConversation() {
        start()
        compose.onAllNodesWithContentDescription(str(R.string.chats_new_dialog))[0].performClick()
        waitFor(str(R.string.chats_new_dialog))
        type(0, "dave")
        waitFor("DAVE")
        tap("DAVE")
        waitForDesc(str(R.string.cd_menu))
        waitFor("DAVE")
    }
