// Backend stand-in for the ru.pelvevex.app tests and start command: the in-memory records and the
// built-in data (geo lists, sticker packs). A test double for the app's backend; not the real server.
package stub.backend

class User(val id: Long, var vid: String, var name: String, var email: String, var password: String) {
    var emailVerified = false
    var deleted = false
    var bio: String? = null
    var avatarUrl: String? = null
    var lastSeen: Long = now()
    var countryCode: String? = null
    var cityId: String? = null
    var cityCustom: String? = null
    var gender: String? = null
    var birthDate: String? = null
    var showCountry = true
    var showCity = true
    var showBirthDate = false
    var showAge = true
    var phone: String? = null
    var phoneVerified = false
    var phoneCode: String? = null
    var findableByPhone = true
    var whoCanMessage = "all"
    var showLastSeen = true
    var vcoins = 0
    val following = linkedSetOf<Long>()
    val blocked = linkedSetOf<Long>()
    val closeFriends = linkedSetOf<Long>()
    val ownedPacks = linkedSetOf<String>()
    val folders = mutableListOf<Folder>()
}

class Folder(val id: Long, var name: String, val scope: String) {
    var position = 0
    var pinned = false
    var collapsed = false
}

class Member(val userId: Long, var role: String) {
    var banned = false
    var muted = false
    var mutedUntil = 0L
}

/** One user's own view of a chat: read cursor, mute, list placement, what they cleared or hid. */
class ChatState {
    var lastRead = 0L
    var muted = false
    var mutedUntil = 0L
    var folderId: Long? = null
    var sortPos = 0
    var pinned = false
    var hidden = false
    var clearedUpTo = 0L
    val hiddenIds = hashSetOf<Long>()
}

class Banner(val id: Long, val url: String)

class Chat(val id: Long, val isGroup: Boolean, val createdAt: Long = now()) {
    val members = linkedMapOf<Long, Member>()
    val states = hashMapOf<Long, ChatState>()
    val messages = mutableListOf<Message>()
    /** message id → the users who pinned it; [adminPins] are group pins by owner/assistant. */
    val pins = linkedMapOf<Long, MutableSet<Long>>()
    val adminPins = linkedSetOf<Long>()
    var title = ""
    var description: String? = null
    var avatarUrl: String? = null
    val banners = mutableListOf<Banner>()
    var bannerAutoScroll = true
    var bannerInterval = 5
    var joinMode = "open"
    var membersCanPin = true
    var ownerId = 0L
    var inviteToken = ""
    var alias: String? = null
    var countryCode: String? = null
    var cityId: String? = null

    fun state(userId: Long) = states.getOrPut(userId) { ChatState() }
    fun active(userId: Long) = members[userId]?.banned == false
    fun activeIds() = members.values.filter { !it.banned }.map { it.userId }
    fun isAdmin(userId: Long) = members[userId]?.let { !it.banned && (it.role == "owner" || it.role == "assistant") } == true
}

class Message(val id: Long, val chatId: Long, val senderId: Long, var kind: String, var body: String) {
    val createdAt = now()
    var fileName: String? = null
    var fileSize = 0L
    var duration = 0
    var poster: String? = null
    var thumb: String? = null
    var width = 0
    var height = 0
    var played = false
    var edited = false
    var note = false
    var caption: String? = null
    var groupId: String? = null
    var groupPos = 0
    var replyTo = 0L
    var sysType: String? = null
    var storyId = 0L
    var storyPreview: String? = null
    var storyMode: String? = null
    var storyAuthorVid: String? = null
    var forwardedFromName: String? = null
    var forwardedFromVid: String? = null
    var deleted = false
    /** emoji → users, in the order they were first used. */
    val reactions = linkedMapOf<String, MutableSet<Long>>()
}

class Story(val id: Long, val authorId: Long, val kind: String, val mediaUrl: String, val posterUrl: String?,
            val width: Int, val height: Int, val durationSec: Int, val closeFriends: Boolean) {
    val createdAt = now()
    val expiresAt = createdAt + 24 * 3600_000L
    val views = linkedMapOf<Long, Long>()
    val likes = linkedSetOf<Long>()
    val thumb get() = posterUrl ?: mediaUrl
}

class Highlight(val id: Long, val ownerId: Long, var title: String) {
    val storyIds = mutableListOf<Long>()
    var coverStoryId = 0L
    var coverUrl: String? = null
}

class Notification(val id: Long, val userId: Long, val type: String, val actorId: Long, val data: String?) {
    val createdAt = now()
    var read = false
}

class Device(val id: Long, var userId: Long, val token: String, var platform: String) {
    var updatedAt = now()
}

class StoredFile(val bytes: ByteArray, val type: String)

class City(val id: String, val country: String, val name: String, val nameEn: String, val region: String?, val population: Int)
class Country(val code: String, val name: String, val nameEn: String, val phoneCode: String)

/** Built-in data for the country/city pickers and profile/group geo (ids are GeoNames ids). */
object Geo {
    val countries = listOf(
        Country("RU", "Россия", "Russia", "+7"), Country("BY", "Беларусь", "Belarus", "+375"),
        Country("KZ", "Казахстан", "Kazakhstan", "+7"), Country("DE", "Германия", "Germany", "+49"),
        Country("GB", "Великобритания", "United Kingdom", "+44"), Country("US", "США", "United States", "+1"),
    )
    val cities = listOf(
        City("524901", "RU", "Москва", "Moscow", "Москва", 12_500_000),
        City("498817", "RU", "Санкт-Петербург", "Saint Petersburg", "Санкт-Петербург", 5_400_000),
        City("1496747", "RU", "Новосибирск", "Novosibirsk", "Новосибирская область", 1_600_000),
        City("1486209", "RU", "Екатеринбург", "Yekaterinburg", "Свердловская область", 1_500_000),
        City("551487", "RU", "Казань", "Kazan", "Татарстан", 1_300_000),
        City("625144", "BY", "Минск", "Minsk", "Минск", 2_000_000),
        City("1526384", "KZ", "Алматы", "Almaty", "Алматы", 2_000_000),
        City("1526273", "KZ", "Астана", "Astana", "Астана", 1_300_000),
        City("2950159", "DE", "Берлин", "Berlin", "Berlin", 3_600_000),
        City("2643743", "GB", "Лондон", "London", "England", 8_900_000),
        City("5128581", "US", "Нью-Йорк", "New York", "New York", 8_300_000),
    )
    fun country(code: String?) = countries.firstOrNull { it.code.equals(code, true) }
    fun city(id: String?) = cities.firstOrNull { it.id == id }
}

class StickerPackDef(val id: String, val name: String, val price: Int, val count: Int, val color: Int) {
    val isFree get() = price == 0
}

/** The packs of the app's sticker catalog (StickerRepo): their prices, and images drawn on first request. */
val stickerPacks = listOf(
    StickerPackDef("basic", "Basic", 0, 6, 0x3FA9F5),
    StickerPackDef("cats", "Cats", 50, 6, 0xF5A623),
    StickerPackDef("space", "Space", 120, 6, 0x7B61FF),
)
