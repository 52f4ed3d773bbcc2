// A held-back test of StoriesTest (src/test/kotlin/ru/pelvevex/app/StoriesTest.kt): it uses its helpers and joins
// it once it passes in every class run (with the clock held, the editor's save at times does not reach the server
// within the wait). Not compiled.

    @Test
    fun highlightIsCreatedEditedAndDeleted() {
        start()
        story("alice"); story("alice")
        // Created from the viewer with the first story.
        compose.mainClock.autoAdvance = false
        ui { StoryOverlay.show("alice") }
        byDesc(str(R.string.story_viewer_actions)).performClick()
        tap(str(R.string.story_add_to_highlight))
        byDesc(str(R.string.highlight_create)).performClick()
        node(hasSetTextAction()).performTextInput("Trips")
        tap(str(R.string.action_create))
        val repo = AuthRepository(ctx)
        fun highlights() = runBlocking { (repo.highlights("alice") as ApiResult.Ok).data }
        until(10_000) { highlights().size == 1 }
        val hid = highlights().single().id
        // The second story joins through the API (the viewer's add path is the one used above).
        runBlocking { repo.addToHighlight(hid, listOf(myStories().last().id)) }
        fun items() = runBlocking { (repo.highlightStories(hid) as ApiResult.Ok).data.stories.map { it.id } }
        until(10_000) { items().size == 2 }
        ui { StoryOverlay.hide(); StoryOverlay.editHighlight(hid) }
        // Edit: rename, make the second story the cover, remove the first.
        see(str(R.string.highlight_cover))
        node(hasSetTextAction()).performTextReplacement("Summer")
        val remove = hasContentDescription(str(R.string.media_remove))
        // the editor's stories load into tiles, each holding its remove button: the second tile becomes the cover
        until(10_000) { compose.onAllNodes(remove and hasClickAction()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasClickAction() and !remove and hasAnyDescendant(remove))[1].performClick()
        compose.onAllNodes(remove and hasClickAction())[0].performClick()
        until(10_000) { items().size == 1 }
        // with the clock held, one frame lets the editor recompose with the new title before Done reads it
        compose.mainClock.advanceTimeByFrame()
        tap(str(R.string.action_done))
        until(10_000) { highlights().single().let { it.title == "Summer" } }
        until(10_000) { StoryOverlay.editor == null }
        ui { StoryOverlay.editHighlight(hid) }
        tap(str(R.string.highlight_delete))
        tap(str(R.string.action_delete))
        until(10_000) { highlights().isEmpty() }
    }
