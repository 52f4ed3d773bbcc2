// Held-back tests of MediaTest (src/test/kotlin/ru/pelvevex/app/MediaTest.kt): they use its helpers and join it
// once they no longer stall in the full run. Not compiled.

    @Test
    fun stickerPanelSendsAStickerAndBuysAPackOnlyWithCoins() {
        openChatWithBob()
        clickCd(str(R.string.cd_emoji))
        clickCd(str(R.string.stickers_title))
        waitFor("Basic")
        compose.onNodeWithContentDescription("Basic 1").performClick()
        compose.waitUntil(10_000) { bobSees() == listOf("sticker") }

        click("Basic")
        click("Cats")
        click("50")
        tap(str(R.string.stickers_buy))
        waitFor("Not enough V-coins: the pack costs 50, you have 0")

        stub.grantCoins("alice", 70)
        click("50")
        tap(str(R.string.stickers_buy))
        waitFor(str(R.string.stickers_bought, "Cats"))
        compose.onNodeWithContentDescription("Cats 2").performScrollTo().performClick()
        compose.waitUntil(10_000) { bobSees() == listOf("sticker", "sticker") }
    }

    @Test
    fun photoViewerSavesThePhotoToTheGallery() {
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        openChatWithBob {
            val sent = runBlocking {
                peer("bob").sendPhoto(
                    chatId, MultipartBody.Part.createFormData("file", "red.png", png.toRequestBody("image/png".toMediaType())),
                    "Red square".toRequestBody(), "".toRequestBody(),
                ).isSuccessful
            }
            assertEquals(true, sent)
        }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(str(R.string.kind_photo)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(str(R.string.kind_photo))[0].performClick()
        waitFor("Red square")
        clickCd(str(R.string.action_save_to_gallery))
        waitFor(str(R.string.notice_saved_to, str(R.string.folder_gallery)))
        clickCd(str(R.string.action_close))
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(str(R.string.action_save_to_gallery)).fetchSemanticsNodes().isEmpty() }
    }
