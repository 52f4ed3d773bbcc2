// A held-back test of GroupsTest (src/test/kotlin/ru/pelvevex/app/GroupsTest.kt): it uses its helpers and joins it
// once it passes in the class run (the alias save shows its toast from the thread on which the test rule resumes
// the screen's coroutine, where the app resumes it on the main thread). Not compiled.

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
