/*
 * Fills the profile screen's lazy list with four entries in fixed order: the stories row, the
 * profile card, a sticky tab row and the body of the selected tab. Screen state arrives as State
 * and MutableState holders. Their values are read inside the item lambdas, so each read ties that
 * item's recomposition to the holder. Tab selection is written back through contentTabDelegate.
 * The card's callbacks are wrapped in action objects. Some are remembered against their inputs so
 * the same instance survives recomposition.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import ru.pelvevex.app.data.auth.StoryAuthorDto
import ru.pelvevex.app.data.auth.StoryMeDto
import ru.pelvevex.app.ui.viewmodel.HomeState
import ru.pelvevex.app.ui.viewmodel.OtherUserState
import ru.pelvevex.app.ui.viewmodel.OtherUserViewModel

/**
 * Implementing (LazyListScope) -> Unit lets an instance be passed directly as a lazy list's
 * content block. Each call re-registers all four entries on the given scope.
 */
internal class ProfileHomeLazyContent(
    private val isOwn: Boolean,
    private val displayName: String,
    private val avatarUrl: String?,
    private val onOpenPage: (String) -> Unit,
    private val loadMoreStories: () -> Unit,
    private val storyAuthorsDelegate: MutableState<List<StoryAuthorDto>>,
    private val myStoryDelegate: MutableState<StoryMeDto?>,
    private val context: Context,
    private val askDraftDelegate: MutableState<Boolean>,
    private val showStoryPickerDelegate: MutableState<Boolean>,
    private val storyToShowDelegate: MutableState<String?>,
    private val countryCode: String?,
    private val cityId: String?,
    private val country: String?,
    private val city: String?,
    private val onOpenUsers: (String?, String?) -> Unit,
    private val handle: String,
    private val subscribed: Boolean,
    private val postsStr: String,
    private val followersStr: String,
    private val followingStr: String,
    private val onOpenChat: (String, String?) -> Unit,
    private val viewingSelf: Boolean,
    private val osDelegate: State<OtherUserState>,
    private val meDelegate: State<HomeState>,
    private val pageStoriesDelegate: MutableState<Int>,
    private val pageUnseenDelegate: MutableState<Int>,
    private val showAvatarGalleryDelegate: MutableState<String?>,
    private val otherVm: OtherUserViewModel,
    private val clip: ClipboardManager,
    private val toastDelegate: MutableState<String?>,
    private val showQrDelegate: MutableState<Boolean>,
    private val contentTabDelegate: MutableState<Int>,
) : (LazyListScope) -> Unit {
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        // The stories row receives the holders themselves, not their current values, so their
        // reads happen inside that row's own composition.
        scope.item {
            ProfileHomeStoriesItem(
                isOwn,
                displayName,
                avatarUrl,
                onOpenPage,
                loadMoreStories,
                storyAuthorsDelegate,
                myStoryDelegate,
                context,
                askDraftDelegate,
                showStoryPickerDelegate,
                storyToShowDelegate,
            )
        }
        scope.item(
            content = {
                Spacer(Modifier.height(14.dp))
                val lastSeenAt = if (!isOwn) osDelegate.value.user?.lastSeenAt else null
                val gender = if (isOwn) {
                    // On the own profile, gender comes from the home state; otherwise it comes
                    // from the other user's state.
                    meDelegate.value.user?.gender
                } else {
                    osDelegate.value.user?.gender
                }
                val pageStories = pageStoriesDelegate.value
                val pageUnseen = pageUnseenDelegate.value
                // The location link is offered only when a country or a city is known
                val openUsersAction = if (!(countryCode.isNullOrBlank() && cityId.isNullOrBlank())) {
                    // The keys cover all five inputs, so a new action is built only when the
                    // location or the callback changes. With countryCode "" and cityId null, both
                    // are blank, so the action is null and the card gets no location link.
                    remember(countryCode, country, cityId, city, onOpenUsers) {
                        OpenUsersAction(countryCode, country, cityId, city, onOpenUsers)
                    }
                } else {
                    null
                }
                val avatarGalleryAction = remember { ShowAvatarGalleryAction(showAvatarGalleryDelegate) }
                val openChatAction = remember(onOpenChat, handle, displayName) {
                    OpenChatAction(onOpenChat, handle, displayName)
                }
                val usersFilterAction = remember(onOpenUsers, isOwn, handle) {
                    UsersFilterAction(onOpenUsers, isOwn, handle)
                }
                val otherVmAction = OtherVmAction(otherVm)
                val clipAction = ClipAction(clip, handle, context, toastDelegate)
                val showQrAction = remember { ShowQrAction(showQrDelegate) }
                val storyAction = StoryAction(isOwn, context, handle, storyToShowDelegate)
                ProfileCard(
                    displayName,
                    handle,
                    isOwn,
                    subscribed,
                    city,
                    postsStr,
                    followersStr,
                    followingStr,
                    avatarUrl,
                    avatarGalleryAction,
                    openChatAction,
                    usersFilterAction,
                    otherVmAction,
                    clipAction,
                    showQrAction,
                    viewingSelf,
                    country,
                    openUsersAction,
                    lastSeenAt,
                    gender,
                    pageStories,
                    pageUnseen,
                    storyAction,
                )
                Spacer(Modifier.height(18.dp))
            }
        )
        // The tab row stays pinned at the top while the body below it scrolls. Both the row and
        // the body read contentTabDelegate, so a tab switch recomposes both.
        scope.stickyHeader(
            content = {
                val onTabSelected = remember<(Int) -> Unit> { { tab -> contentTabDelegate.value = tab } }
                ProfileTabsRow(isOwn, contentTabDelegate.value, onTabSelected)
            }
        )
        scope.item(
            content = {
                ProfileTabBody(isOwn, contentTabDelegate.value, Modifier.fillParentMaxHeight())
            }
        )
    }
}
