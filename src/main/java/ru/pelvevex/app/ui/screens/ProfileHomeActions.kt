package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.ui.viewmodel.OtherUserViewModel

// Click handlers of the profile card (ProfileHomeLazyContent builds them).

/** Location line: opens People filtered by the place, through CityPeopleAction. */
internal class OpenUsersAction(
    countryCode: String?,
    country: String?,
    cityId: String?,
    city: String?,
    onOpenUsers: (String?, String?) -> Unit,
) : () -> Unit by CityPeopleAction(countryCode, country.orEmpty(), cityId.orEmpty(), city.orEmpty(), onOpenUsers)

/** Avatar tap: shows the avatar full screen. */
internal class ShowAvatarGalleryAction(private val showAvatarGallery: MutableState<String?>) : (String) -> Unit {
    override fun invoke(url: String) { showAvatarGallery.value = url }
}

/** Counters: "followers" / "following" of the shown profile. */
internal class UsersFilterAction(
    private val onOpenUsers: (String?, String?) -> Unit,
    private val isOwn: Boolean,
    private val handle: String,
) : (String) -> Unit {
    override fun invoke(type: String) = onOpenUsers(type, handle)
}

/** Follow / unfollow the shown user. */
internal class OtherVmAction(private val otherVm: OtherUserViewModel) : () -> Unit {
    override fun invoke() = otherVm.toggleFollow()
}

/** Copies the @id and says so. */
internal class ClipAction(
    private val clip: ClipboardManager,
    private val handle: String,
    private val ctx: Context,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        clip.setText(AnnotatedString(handle))
        toast.value = ctx.getString(R.string.notice_id_copied)
    }
}

/** Avatar ring: opens the stories of the shown profile. */
internal class StoryAction(
    private val isOwn: Boolean,
    private val ctx: Context,
    private val handle: String,
    private val storyToShow: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { storyToShow.value = if (isOwn) TokenStorage.myPelvevexId(ctx) else handle }
}
