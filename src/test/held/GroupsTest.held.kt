// Held-back tests of GroupsTest (src/test/kotlin/ru/pelvevex/app/GroupsTest.kt): they use its helpers and join it
// once they pass in the class run (the second avatar tap can come before the dialog shows the new avatar; the
// unban of the blocked list is not seen by the server in time; the alias save shows its toast from the thread on
which the test rule resumes the screen's coroutine, where the app resumes it on the main thread). Not compiled.

    @Test
    fun setsAndDeletesTheAvatar() {
        val chatId = team()
        openProfile(chatId)
        compose.onNodeWithContentDescription(str(R.string.photo_change)).performClick()
        pickPicture(Color.RED)
        until { !group(chatId)?.avatarUrl.isNullOrBlank() }
        compose.onNodeWithContentDescription(str(R.string.photo_change)).performClick()
        press(str(R.string.photo_delete))
        press(str(R.string.action_delete))
        until { group(chatId)?.avatarUrl.isNullOrBlank() }
    }

    @Test
    fun promotesMutesBansUnbansKicksAndTransfersOwnership() {
        val chatId = team()
        openProfile(chatId)
        val actions = str(R.string.member_actions)
        // an injected tap lands off the full-screen dialog and closes it; the click action is what press() uses too
        fun menuOf(row: Int) = compose.onAllNodesWithContentDescription(actions)[row].performSemanticsAction(SemanticsActions.OnClick)
        // Rows under the owner: BOB, then CARL.
        waitFor("BOB")
        menuOf(0); press(str(R.string.member_promote))
        until { member(chatId, "bob")?.role == "assistant" }
        menuOf(0); press(str(R.string.member_deny_write)); press(str(R.string.mute_1h))
        until { member(chatId, "bob")?.muted == true }
        menuOf(0); press(str(R.string.action_block))
        until { member(chatId, "bob")?.banned == true }
        press(str(R.string.members_blocked))
        press(str(R.string.action_unblock))
        until { member(chatId, "bob")?.banned == false }
        press(str(R.string.members_title))
        waitFor("CARL")
        menuOf(1); press(str(R.string.member_kick))
        until { member(chatId, "carl") == null }
        menuOf(0); press(str(R.string.member_transfer)); clickOnly(str(R.string.member_transfer))
        until { member(chatId, "bob")?.role == "owner" && member(chatId, "mia")?.role != "owner" }
    }

    @Test
    fun setsAFreeAliasRefusesATakenOneAndTheGroupIsFoundByIt() {
        val chatId = team()
        runBlocking { repo.createGroup("Other", listOf(id("bob"))).let { repo.setAlias((it as ApiResult.Ok).data.chatId, "taken_one") } }
        openProfile(chatId)
        field(str(R.string.group_public_id), "taken_one")
        waitFor("already taken")
        val save = "${str(R.string.action_save)} ${str(R.string.group_public_id)}"
        compose.onNode(hasText(save) and hasClickAction()).assertIsNotEnabled()
        field(str(R.string.group_public_id), "team_one")
        press(save)
        until { group(chatId)?.alias == "team_one" }
        val info = runBlocking { peer("carl").inviteInfo("team_one").body()!! }
        assertEquals(chatId, info.chatId)
    }
