/*
 * Declares the app's whole HTTP surface as one Retrofit interface: sign-in and account, profile,
 * geo lookup, chats and messages, group administration, folders, stories and highlights, follows
 * and blocks, and the sticker shop. Retrofit turns each annotated suspend method into one request,
 * and the result comes back as a retrofit2.Response, so the caller checks the status and reads the
 * body or error itself. The interface keeps no state. No method takes a token, so credentials for
 * the api/me and chat routes must come from the HTTP client the instance is built on.
 */
package ru.pelvevex.app.data.auth

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import ru.pelvevex.app.data.stickers.StickerBuyRequest
import ru.pelvevex.app.data.stickers.StickerBuyResponse
import ru.pelvevex.app.data.stickers.StickerStateResponse

/**
 * Every path is relative (no leading slash), so Retrofit appends it to the base URL's path instead
 * of replacing it.
 */
interface AuthApi {

    // ---------- аутентификация ----------
    @POST("api/auth/register")
    suspend fun register(@Body req: RegisterRequest): retrofit2.Response<MessageResponse>

    /**
     * Unlike register(), which answers with a MessageResponse, this returns the same LoginResponse
     * type as login(), so both results can go to one sign-in handler.
     */
    @POST("api/auth/verify-email")
    suspend fun verifyEmail(@Body req: VerifyEmailRequest): retrofit2.Response<LoginResponse>

    @POST("api/auth/login")
    suspend fun login(@Body req: LoginRequest): retrofit2.Response<LoginResponse>

    /**
     * Takes no arguments, so the server can only tell whose profile to return from credentials the
     * client attaches, not from anything passed here.
     */
    @GET("api/auth/me")
    suspend fun me(): retrofit2.Response<MeResponse>

    @POST("api/auth/forgot-password")
    suspend fun forgotPassword(@Body req: ForgotRequest): retrofit2.Response<MessageResponse>

    @POST("api/auth/reset-password")
    suspend fun resetPassword(@Body req: ResetPasswordRequest): retrofit2.Response<MessageResponse>

    @POST("api/me/password")
    suspend fun changePassword(@Body req: ChangePasswordRequest): retrofit2.Response<MessageResponse>

    /**
     * No request body is sent. Only confirmPhoneCode() carries data, a PhoneCodeRequest.
     */
    @POST("api/me/phone/request-code")
    suspend fun requestPhoneCode(): retrofit2.Response<MessageResponse>

    @POST("api/me/phone/confirm")
    suspend fun confirmPhoneCode(@Body req: PhoneCodeRequest): retrofit2.Response<MessageResponse>

    @GET("api/me/devices")
    suspend fun myDevices(): retrofit2.Response<DevicesResponse>

    /**
     * The Long id becomes one path segment, e.g. id 42 gives api/me/devices/42.
     */
    @DELETE("api/me/devices/{id}")
    suspend fun deleteDevice(@Path("id") id: Long): retrofit2.Response<OkResponse>

    @HTTP(method = "DELETE", path = "api/me", hasBody = true)
    suspend fun deleteAccount(@Body body: DeleteAccountRequest): retrofit2.Response<MessageResponse>

    // ---------- профиль ----------
    @PATCH("api/me/profile")
    suspend fun updateProfile(@Body req: UpdateProfileRequest): retrofit2.Response<MessageResponse>

    @Multipart
    @POST("api/me/avatar")
    suspend fun uploadAvatar(
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<AvatarResponse>

    // ---------- geo ----------
    @GET("api/geo/countries")
    suspend fun geoCountries(): retrofit2.Response<CountriesResponse>

    /**
     * The limit default is filled in on the caller's side, so the query always carries it:
     * geoCities("RU", "mos") requests api/geo/cities?country=RU&q=mos&limit=20.
     */
    @GET("api/geo/cities")
    suspend fun geoCities(
        @Query("country") country: String,
        @Query("q") q: String,
        @Query("limit") limit: Int = 20,
    ): retrofit2.Response<CitiesResponse>

    // ---------- чаты ----------
    @GET("api/chats")
    suspend fun getChats(@Query("q") q: String): retrofit2.Response<ChatsResponse>

    /**
     * Retrofit leaves out null query values. getMessages(7) requests api/chats/7/messages with
     * neither cursor, and getMessages(7, beforeId = 500) sends only beforeId=500.
     */
    @GET("api/chats/{id}/messages")
    suspend fun getMessages(
        @Path("id") chatId: Long,
        @Query("afterId") afterId: Long? = null,
        @Query("beforeId") beforeId: Long? = null,
    ): retrofit2.Response<MessagesResponse>

    /**
     * Reuses MessagesResponse, so pinned messages parse with the same model as a page from
     * getMessages().
     */
    @GET("api/chats/{id}/pinned")
    suspend fun getPinned(@Path("id") chatId: Long): retrofit2.Response<MessagesResponse>

    /**
     * Both values travel as query parameters, and Retrofit URL-encodes the alias text before
     * sending it.
     */
    @GET("api/chats/alias-free")
    suspend fun aliasFree(
        @Query("alias") alias: String,
        @Query("chatId") chatId: Long,
    ): retrofit2.Response<AliasFreeResponse>

    @POST("api/chats/{id}/alias")
    suspend fun setAlias(
        @Path("id") chatId: Long,
        @Body req: SetAliasRequest,
    ): retrofit2.Response<OkResponse>

    // ---------- навигация по переписке (календарь) ----------
    @GET("api/chats/{id}/activity-days")
    suspend fun getActivityDays(
        @Path("id") chatId: Long,
        @Query("tzMin") tzMin: Int,
    ): retrofit2.Response<ActivityDaysResponse>

    /**
     * date is sent exactly as the caller formats it, since Retrofit does no date conversion, and
     * tzMin goes with it just as in getActivityDays().
     */
    @GET("api/chats/{id}/message-at-day")
    suspend fun getMessageAtDay(
        @Path("id") chatId: Long,
        @Query("date") date: String,
        @Query("tzMin") tzMin: Int,
    ): retrofit2.Response<MessageAtDayResponse>

    // ---------- контент чата ----------
    @GET("api/chats/{id}/content")
    suspend fun getChatContent(
        @Path("id") chatId: Long,
        @Query("type") type: String,
        @Query("limit") limit: Int = 60,
        @Query("offset") offset: Int = 0,
    ): retrofit2.Response<ChatContentResponse>

    /**
     * Returns SendMessageResponse, the same type as sendMessage, sendVoice, sendFile, sendPhoto,
     * rotatePhoto, editMessage and forward.
     */
    @POST("api/chats/{id}/sticker")
    suspend fun sendSticker(
        @Path("id") chatId: Long,
        @Body req: StickerSendRequest,
    ): retrofit2.Response<SendMessageResponse>

    // ---------- магазин стикеров ----------
    @GET("api/stickers/state")
    suspend fun stickerState(): retrofit2.Response<StickerStateResponse>

    /**
     * The request and response types come from the stickers package, as does stickerState's
     * response.
     */
    @POST("api/stickers/buy")
    suspend fun buyStickerPack(
        @Body req: StickerBuyRequest,
    ): retrofit2.Response<StickerBuyResponse>

    /**
     * The SendMessageRequest body is serialized by whichever converter factory the Retrofit
     * instance was built with.
     */
    @POST("api/chats/{id}/messages")
    suspend fun sendMessage(
        @Path("id") chatId: Long,
        @Body req: SendMessageRequest,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * Parts are written in parameter order, so duration comes before the file part. Because
     * duration is a RequestBody, the caller turns the number into text before the call.
     */
    @Multipart
    @POST("api/chats/{id}/voice")
    suspend fun sendVoice(
        @Path("id") chatId: Long,
        @Part("duration") duration: okhttp3.RequestBody,
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * None of the four text parts is nullable, so every call must supply all of them. Each is sent
     * as its own form-data field under the annotation's name.
     */
    @Multipart
    @POST("api/chats/{id}/file")
    suspend fun sendFile(
        @Path("id") chatId: Long,
        @Part("name") name: okhttp3.RequestBody,
        @Part("note") note: okhttp3.RequestBody,
        @Part("caption") caption: okhttp3.RequestBody,
        @Part("groupId") groupId: okhttp3.RequestBody,
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * Here the file part comes first and caption and groupId follow, the reverse of sendFile's
     * order. The body keeps this parameter order.
     */
    @Multipart
    @POST("api/chats/{id}/photo")
    suspend fun sendPhoto(
        @Path("id") chatId: Long,
        @Part file: MultipartBody.Part,
        @Part("caption") caption: okhttp3.RequestBody,
        @Part("groupId") groupId: okhttp3.RequestBody,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * Both ids go into the path, e.g. chat 3 and message 90 give api/chats/3/messages/90/rotate,
     * and RotateRequest carries the rest.
     */
    @POST("api/chats/{id}/messages/{msgId}/rotate")
    suspend fun rotatePhoto(
        @Path("id") chatId: Long,
        @Path("msgId") msgId: Long,
        @Body req: RotateRequest,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * Same path as rotatePhoto() without the suffix. The PATCH method alone marks this as an edit.
     */
    @PATCH("api/chats/{id}/messages/{msgId}")
    suspend fun editMessage(
        @Path("id") chatId: Long,
        @Path("msgId") msgId: Long,
        @Body req: EditMessageRequest,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * No body and no message id: the request names only the chat.
     */
    @POST("api/chats/{id}/read")
    suspend fun readChat(@Path("id") chatId: Long): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/messages/{msgId}/played")
    suspend fun markPlayed(
        @Path("id") chatId: Long,
        @Path("msgId") msgId: Long,
    ): retrofit2.Response<OkResponse>

    /**
     * Gets its own ReactResponse, unlike markPlayed(), which gets only an OkResponse.
     */
    @POST("api/chats/{id}/messages/{msgId}/react")
    suspend fun reactMessage(
        @Path("id") chatId: Long,
        @Path("msgId") msgId: Long,
        @Body body: ReactRequest,
    ): retrofit2.Response<ReactResponse>

    /**
     * pinMessage() and unpinMessage() send the same PinRequest body. Only the path suffix decides
     * which action runs.
     */
    @POST("api/chats/{id}/pin")
    suspend fun pinMessage(
        @Path("id") chatId: Long,
        @Body body: PinRequest,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/unpin")
    suspend fun unpinMessage(
        @Path("id") chatId: Long,
        @Body body: PinRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * Returns the same CreateDirectResponse type as findDirect(), so a lookup and a creation can
     * be handled alike.
     */
    @POST("api/chats/direct")
    suspend fun createDirect(@Body body: CreateDirectRequest): retrofit2.Response<CreateDirectResponse>

    /**
     * pelvevexId is percent-encoded into one path segment. The same holds for every pelvevexId path
     * below.
     */
    @GET("api/chats/direct/{pelvevexId}")
    suspend fun findDirect(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<CreateDirectResponse>

    @POST("api/chats/group")
    suspend fun createGroup(@Body body: CreateGroupRequest): retrofit2.Response<CreateGroupResponse>

    @GET("api/chats/{id}/group")
    suspend fun getGroup(@Path("id") chatId: Long): retrofit2.Response<GroupResponse>

    /**
     * Shares its path with getGroup(). The HTTP method alone separates a read from an update.
     */
    @PATCH("api/chats/{id}/group")
    suspend fun updateGroup(
        @Path("id") chatId: Long,
        @Body body: UpdateGroupRequest,
    ): retrofit2.Response<OkResponse>

    @DELETE("api/chats/{id}")
    suspend fun deleteChat(@Path("id") chatId: Long): retrofit2.Response<OkResponse>

    @GET("api/chats/{id}/members")
    suspend fun getMembers(@Path("id") chatId: Long): retrofit2.Response<MembersResponse>

    @GET("api/chats/{id}/invite")
    suspend fun getInvite(@Path("id") chatId: Long): retrofit2.Response<InviteResponse>

    /**
     * Answers with the same InviteResponse as getInvite(), so the new invite can replace the old
     * one without a second request.
     */
    @POST("api/chats/{id}/invite/rotate")
    suspend fun rotateInvite(@Path("id") chatId: Long): retrofit2.Response<InviteResponse>

    /**
     * Same path as getMembers(). POST with an AddMembersRequest adds members, GET lists them.
     */
    @POST("api/chats/{id}/members")
    suspend fun addMembers(
        @Path("id") chatId: Long,
        @Body body: AddMembersRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * Both ids are path segments, e.g. chat 5 and user 11 give DELETE api/chats/5/members/11.
     */
    @DELETE("api/chats/{id}/members/{userId}")
    suspend fun kickMember(
        @Path("id") chatId: Long,
        @Path("userId") userId: Long,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/members/{userId}/role")
    suspend fun setMemberRole(
        @Path("id") chatId: Long,
        @Path("userId") userId: Long,
        @Body body: SetRoleRequest,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/members/{userId}/mute")
    suspend fun muteMember(
        @Path("id") chatId: Long,
        @Path("userId") userId: Long,
        @Body body: MemberMuteRequest,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/members/{userId}/ban")
    suspend fun banMember(
        @Path("id") chatId: Long,
        @Path("userId") userId: Long,
        @Body body: BanRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * No body: the path's two ids fully describe the transfer.
     */
    @POST("api/chats/{id}/owner/{userId}")
    suspend fun transferOwner(
        @Path("id") chatId: Long,
        @Path("userId") userId: Long,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/leave")
    suspend fun leaveGroup(@Path("id") chatId: Long): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/clear")
    suspend fun clearChat(
        @Path("id") chatId: Long,
        @Body body: ClearRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * The path names the target chat. Which messages are forwarded is carried in the
     * ForwardRequest.
     */
    @POST("api/chats/{id}/forward")
    suspend fun forward(
        @Path("id") chatId: Long,
        @Body body: ForwardRequest,
    ): retrofit2.Response<SendMessageResponse>

    /**
     * Answers with a MessagesResponse, a list of messages, rather than a bare OkResponse.
     */
    @POST("api/chats/{id}/post-arrange")
    suspend fun arrangePost(
        @Path("id") chatId: Long,
        @Body body: ArrangeRequest,
    ): retrofit2.Response<MessagesResponse>

    @POST("api/chats/{id}/mute")
    suspend fun muteChat(
        @Path("id") chatId: Long,
        @Body body: MuteRequest,
    ): retrofit2.Response<MuteResponse>

    @POST("api/chats/{id}/delete-messages")
    suspend fun deleteMessages(
        @Path("id") chatId: Long,
        @Body body: DeleteMessagesRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * Affects the chat's place in the chat list, a separate route from pinMessage(), which pins a
     * message inside a chat.
     */
    @POST("api/chats/{id}/pin-list")
    suspend fun pinChatInList(
        @Path("id") chatId: Long,
        @Body body: PinListRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * Posts to api/devices, a different route from myDevices() and deleteDevice() under
     * api/me/devices.
     */
    @POST("api/devices")
    suspend fun registerDevice(@Body body: DeviceRequest): retrofit2.Response<OkResponse>

    @GET("api/me/notifications")
    suspend fun myNotifications(): retrofit2.Response<NotificationsResponse>

    @POST("api/me/notifications/read")
    suspend fun readNotifications(): retrofit2.Response<OkResponse>

    @HTTP(method = "DELETE", path = "api/me/notifications", hasBody = true)
    suspend fun deleteNotifications(
        @Body body: DeleteNotificationsRequest,
    ): retrofit2.Response<MessageResponse>

    /**
     * "reorder" is a literal segment, so this POST cannot clash with api/chats/folders/{id}, which
     * is reached only by PATCH and DELETE.
     */
    @POST("api/chats/folders/reorder")
    suspend fun reorderFolders(@Body body: ReorderFoldersRequest): retrofit2.Response<OkResponse>

    @PATCH("api/chats/folders/{id}")
    suspend fun updateFolder(
        @Path("id") folderId: Long,
        @Body req: UpdateFolderRequest,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/folders")
    suspend fun createFolder(@Body req: CreateFolderRequest): retrofit2.Response<CreateFolderResponse>

    /**
     * The Boolean is never null, so withChats is always sent as the text true or false.
     */
    @DELETE("api/chats/folders/{id}")
    suspend fun deleteFolder(
        @Path("id") folderId: Long,
        @Query("withChats") withChats: Boolean,
    ): retrofit2.Response<OkResponse>

    @POST("api/chats/{id}/folder")
    suspend fun moveChatToFolder(
        @Path("id") chatId: Long,
        @Body req: MoveChatRequest,
    ): retrofit2.Response<OkResponse>

    /**
     * Offset paging: with the default limit of 20, the third page is storiesFeed(offset = 40).
     */
    @GET("api/stories/feed")
    suspend fun storiesFeed(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): retrofit2.Response<StoriesFeedResponse>

    @GET("api/stories/user/{pelvevexId}")
    suspend fun userStories(
        @Path("pelvevexId") pelvevexId: String,
    ): retrofit2.Response<UserStoriesResponse>

    // ---------- избранное / хайлайты ----------
    @POST("api/highlights")
    suspend fun createHighlight(@Body body: Map<String, @JvmSuppressWildcards Any>): retrofit2.Response<CreateHighlightResponse>

    @DELETE("api/highlights/{id}")
    suspend fun deleteHighlight(@Path("id") id: Long): retrofit2.Response<OkResponse>

    @PATCH("api/highlights/{id}")
    suspend fun updateHighlight(
        @Path("id") id: Long,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): retrofit2.Response<OkResponse>

    @GET("api/highlights/{id}")
    suspend fun highlightStories(@Path("id") id: Long): retrofit2.Response<HighlightStoriesResponse>

    /**
     * Uses the same free-form Map body as updateHighlight().
     */
    @POST("api/highlights/{id}/items")
    suspend fun addHighlightItems(
        @Path("id") id: Long,
        @Body body: Map<String, @JvmSuppressWildcards Any>,
    ): retrofit2.Response<OkResponse>

    /**
     * Both ids are in the path, e.g. highlight 2 and story 8 give api/highlights/2/items/8.
     */
    @DELETE("api/highlights/{id}/items/{storyId}")
    suspend fun removeHighlightItem(
        @Path("id") id: Long,
        @Path("storyId") storyId: Long,
    ): retrofit2.Response<OkResponse>

    @GET("api/highlights/user/{pelvevexId}")
    suspend fun highlights(
        @Path("pelvevexId") pelvevexId: String,
    ): retrofit2.Response<HighlightsResponse>

    @Multipart
    @POST("api/highlights/{id}/cover")
    suspend fun uploadHighlightCover(
        @Path("id") id: Long,
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<OkResponse>

    @GET("api/stories/{id}/viewers")
    suspend fun storyViewers(
        @Path("id") storyId: Long,
    ): retrofit2.Response<StoryViewersResponse>

    @DELETE("api/stories/{id}")
    suspend fun deleteStory(
        @Path("id") id: Long,
    ): retrofit2.Response<MessageResponse>

    @Multipart
    @POST("api/stories")
    suspend fun createStory(
        @Part file: MultipartBody.Part,
        @Part("kind") kind: okhttp3.RequestBody,
        @Part("width") width: okhttp3.RequestBody,
        @Part("height") height: okhttp3.RequestBody,
        @Part("durationSec") durationSec: okhttp3.RequestBody,
        @Part("audience") audience: okhttp3.RequestBody,
        @Part poster: MultipartBody.Part? = null,
    ): retrofit2.Response<CreateStoryResponse>

    @POST("api/stories/{id}/view")
    suspend fun markStoryViewed(@Path("id") id: Long): retrofit2.Response<OkResponse>

    @POST("api/stories/{id}/reply")
    suspend fun replyToStory(
        @Path("id") id: Long,
        @Body body: Map<String, String>,
    ): retrofit2.Response<OkResponse>

    @POST("api/stories/{id}/like")
    suspend fun likeStory(@Path("id") id: Long): retrofit2.Response<OkResponse>

    /**
     * myFollowers(), myFollowing(), closeFriends() and searchUsers() all parse into
     * UserSearchResponse.
     */
    @GET("api/me/followers")
    suspend fun myFollowers(): retrofit2.Response<UserSearchResponse>

    @GET("api/me/following")
    suspend fun myFollowing(): retrofit2.Response<UserSearchResponse>

    /**
     * Same free-form Map body as the highlight calls, so the fields are set by the caller alone.
     */
    @POST("api/me/close-friends")
    suspend fun setCloseFriend(@Body body: Map<String, @JvmSuppressWildcards Any>): retrofit2.Response<OkResponse>

    @GET("api/me/close-friends")
    suspend fun closeFriends(): retrofit2.Response<UserSearchResponse>

    /**
     * The text goes under the query name "search", not "q", and null filters are left out:
     * searchUsers("ann", gender = "f") requests api/users?search=ann&gender=f.
     */
    @GET("api/users")
    suspend fun searchUsers(
        @Query("search") q: String,
        @Query("country") country: String? = null,
        @Query("city") city: String? = null,
        @Query("gender") gender: String? = null,
    ): retrofit2.Response<UserSearchResponse>

    /**
     * Unlike searchUsers(), the text goes under "q", and there is no gender filter.
     */
    @GET("api/chats/groups/search")
    suspend fun searchGroups(
        @Query("q") q: String,
        @Query("country") country: String? = null,
        @Query("city") city: String? = null,
    ): retrofit2.Response<GroupCatalogResponse>

    /**
     * Returns MeResponse, the same model as me(), so another user's profile parses like one's own.
     */
    @GET("api/users/{pelvevexId}")
    suspend fun getUser(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<MeResponse>

    @POST("api/users/{pelvevexId}/block")
    suspend fun block(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<OkResponse>

    /**
     * Same path as block(). DELETE undoes what POST sets, and follow() and unfollow() pair the
     * same way.
     */
    @DELETE("api/users/{pelvevexId}/block")
    suspend fun unblock(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<OkResponse>

    @POST("api/users/{pelvevexId}/follow")
    suspend fun follow(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<OkResponse>

    @DELETE("api/users/{pelvevexId}/follow")
    suspend fun unfollow(@Path("pelvevexId") pelvevexId: String): retrofit2.Response<OkResponse>

    /**
     * The single segment x takes either an invite token or an alias, percent-encoded like the
     * other string path values.
     */
    @GET("api/chats/invite-info/{x}")
    suspend fun inviteInfo(@Path("x") tokenOrAlias: String): retrofit2.Response<InviteInfoResponse>

    @GET("api/users/{pelvevexId}/followers")
    suspend fun userFollowers(
        @Path("pelvevexId") pelvevexId: String,
    ): retrofit2.Response<UserSearchResponse>

    @GET("api/users/{pelvevexId}/following")
    suspend fun userFollowing(
        @Path("pelvevexId") pelvevexId: String,
    ): retrofit2.Response<UserSearchResponse>

    @POST("api/chats/join/{token}")
    suspend fun joinByToken(@Path("token") token: String): retrofit2.Response<JoinResponse>

    @Multipart
    @POST("api/chats/{id}/avatar")
    suspend fun uploadGroupAvatar(
        @Path("id") chatId: Long,
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<OkResponse>

    // Баннеры группы: загрузка, порядок, удаление.
    @Multipart
    @POST("api/chats/{id}/banner")
    suspend fun uploadGroupBanner(
        @Path("id") chatId: Long,
        @Part file: MultipartBody.Part,
    ): retrofit2.Response<BannerListResponse>

    /**
     * Upload, reorder and delete all answer with BannerListResponse, so one handler can process
     * each result.
     */
    @PATCH("api/chats/{id}/banners/order")
    suspend fun reorderBanners(
        @Path("id") chatId: Long,
        @Body req: ReorderBannersRequest,
    ): retrofit2.Response<BannerListResponse>

    @DELETE("api/chats/{id}/banner/{bannerId}")
    suspend fun deleteGroupBanner(
        @Path("id") chatId: Long,
        @Path("bannerId") bannerId: Long,
    ): retrofit2.Response<BannerListResponse>

    /**
     * Reorders chats through api/chats/reorder, a separate route from reorderFolders() under
     * api/chats/folders/reorder.
     */
    @POST("api/chats/reorder")
    suspend fun reorderChats(@Body req: ReorderChatsRequest): retrofit2.Response<OkResponse>
}
