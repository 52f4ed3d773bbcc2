// Held-back tests of GroupsTest (src/test/kotlin/ru/pelvevex/app/GroupsTest.kt): they use its helpers and join it
// once they pass in every class run (the alias save shows its toast from the thread on which the test rule resumes
// the screen's coroutine, where the app resumes it on the main thread; the blocked page can show before the members
// reload after the ban, and then offers no unblock). Not compiled.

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

    @Test
    fun promotesMutesBansUnbansKicksAndTransfersOwnership() {
        val chatId = team()
        // dan is signed up after the device's own user, whose session is then put back
        signUp("dan")
        runBlocking { AuthRepository(ctx).login("mia", PASSWORD) }
        runBlocking { repo.addMembers(chatId, listOf(id("dan"))) }
        openProfile(chatId, 4)
        val actions = str(R.string.member_actions)
        // an injected tap lands off the full-screen dialog and closes it; the click action is what press() uses too
        fun menuOf(row: Int) = compose.onAllNodesWithContentDescription(actions)[row].performSemanticsAction(SemanticsActions.OnClick)
        // Rows under the owner: BOB, CARL, DAN.
        waitFor("DAN")
        menuOf(0); press(str(R.string.member_promote))
        until { member(chatId, "bob")?.role == "assistant" }
        menuOf(0); press(str(R.string.member_deny_write)); press(str(R.string.mute_1h))
        until { member(chatId, "bob")?.muted == true }
        menuOf(0); press(str(R.string.action_block))
        until { member(chatId, "bob")?.banned == true }
        press(str(R.string.members_blocked))
        press(str(R.string.action_unblock))
        // unblocked, bob is out of the group and may join again
        until { member(chatId, "bob") == null }
        press(str(R.string.members_title))
        compose.waitUntil(10_000) { compose.onAllNodesWithText("BOB").fetchSemanticsNodes().isEmpty() }
        menuOf(1); press(str(R.string.member_kick))
        until { member(chatId, "dan") == null }
        menuOf(0); press(str(R.string.member_transfer)); clickOnly(str(R.string.member_transfer))
        until { member(chatId, "carl")?.role == "owner" && member(chatId, "mia")?.role != "owner" }
    }
