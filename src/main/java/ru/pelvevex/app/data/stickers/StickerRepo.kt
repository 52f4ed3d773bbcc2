package ru.pelvevex.app.data.stickers

/**
 * The app's own sticker catalog: one free pack and two paid ones, six stickers each. The images
 * are served under stickers/<pack>/<n>.png; which packs are bought comes from the sticker state.
 */
object StickerRepo {
    private class Def(val id: String, val name: String, val price: Int, val count: Int = 6)

    private val catalog = listOf(Def("basic", "Basic", 0), Def("cats", "Cats", 50), Def("space", "Space", 120))

    /** The packs of the catalog, with each sticker's absolute url. */
    fun packs(): List<StickerPack> = catalog.map { d ->
        StickerPack(d.id, d.name, d.price, d.price == 0, d.count, (1..d.count).map { n ->
            "stickers/${d.id}/$n.png".let { StickerItem("${d.id}_$n", "${d.name} $n", it, absStickerUrl(it)) }
        })
    }
}
