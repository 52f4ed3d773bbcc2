package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UpdateProfileRequest
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.components.PelvevexPrimaryButton
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.viewmodel.HomeViewModel
import java.io.File

/** Writes a baked (cropped) image to a JPEG in the cache and returns its file uri; null when that failed. */
internal fun bakedToUri(ctx: Context, baked: Bitmap): Uri? = runCatching {
    val f = File(ctx.cacheDir, "baked_${System.currentTimeMillis()}.jpg")
    f.outputStream().use { baked.compress(Bitmap.CompressFormat.JPEG, 92, it) }
    Uri.fromFile(f)
}.getOrNull()

@Composable
private fun EditRow(label: String, value: String, onClick: () -> Unit) {
    val c = LocalPelvevexColors.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).border(1.dp, c.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, fontSize = 14.sp, color = c.textSecondary, modifier = Modifier.weight(1f))
        Text(value, fontSize = 15.sp, color = MaterialTheme.colorScheme.onBackground)
    }
}

/**
 * Edit own profile: avatar (gallery or camera → square crop → upload; delete), bio, country and
 * city (geo pickers), gender and birth date (yyyy-MM-dd). Saved with PATCH api/me/profile; the
 * display name is not part of that request and is shown read-only.
 */
@Composable
fun ProfileEditScreen(onBack: () -> Unit) {
    val c = LocalPelvevexColors.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { AuthRepository(ctx) }
    val meVm: HomeViewModel = viewModel()
    val me by meVm.state.collectAsState()
    val u = me.user

    var inited by remember { mutableStateOf(false) }
    var bio by remember { mutableStateOf("") }
    var countryCode by remember { mutableStateOf<String?>(null) }
    var countryName by remember { mutableStateOf("") }
    var cityId by remember { mutableStateOf<String?>(null) }
    var cityCustom by remember { mutableStateOf<String?>(null) }
    var cityName by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf<String?>(null) }
    var birth by remember { mutableStateOf("") }
    // The fields are taken from the first loaded user only, so a refetch after an avatar upload
    // keeps the edits in progress.
    LaunchedEffect(u) {
        if (inited || u == null) return@LaunchedEffect
        bio = u.bio.orEmpty(); countryCode = u.countryCode; countryName = u.country.orEmpty()
        cityId = u.cityId; cityCustom = u.cityCustom; cityName = u.city ?: u.cityCustom.orEmpty()
        gender = u.gender; birth = u.birthDate.orEmpty(); inited = true
    }

    val avatarMenu = remember { mutableStateOf(false) }
    val confirmDeleteAvatar = remember { mutableStateOf(false) }
    val showGallery = remember { mutableStateOf(false) }
    var showCamera by remember { mutableStateOf(false) }
    val avatarCropUri = remember { mutableStateOf<Uri?>(null) }
    val avatarBusy = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var showCountry by remember { mutableStateOf(false) }
    var showCity by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    val savedText = stringResource(R.string.notice_saved)
    val needPhoto = stringResource(R.string.banner_need_photo)

    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).eatTouches().swipeBack(onBack)) {
        Column(Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                    Modifier.size(24.dp).clickable(onClick = onBack), tint = MaterialTheme.colorScheme.onBackground,
                )
                Spacer(Modifier.width(14.dp))
                Text(stringResource(R.string.action_edit), fontSize = 19.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            }
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box {
                    ChatAvatar(
                        u?.name.orEmpty(), size = 96.dp, avatarUrl = u?.avatarUrl,
                        modifier = Modifier.clickable {
                            // With an avatar the menu offers change/delete; without one the gallery opens.
                            if (u?.avatarUrl.isNullOrBlank()) showGallery.value = true else avatarMenu.value = true
                        },
                    )
                    DropdownMenu(expanded = avatarMenu.value, onDismissRequest = { avatarMenu.value = false }) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.photo_change)) }, onClick = ProfileEditShowGalleryAction(avatarMenu, showGallery))
                        DropdownMenuItem(text = { Text(stringResource(R.string.photo_delete)) }, onClick = ProfileEditDeleteAvatarAction(avatarMenu, confirmDeleteAvatar))
                    }
                }
                Text(
                    stringResource(R.string.photo_change), fontSize = 13.sp, color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 6.dp).clickable { showGallery.value = true },
                )
                Text(u?.name.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.padding(top = 8.dp))
                Spacer(Modifier.height(16.dp))
                OutlinedTextField(bio, { bio = it.take(300) }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.profile_about)) }, minLines = 2)
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    EditRow(stringResource(R.string.geo_country), countryName) { showCountry = true }
                    EditRow(stringResource(R.string.geo_city), cityName) {
                        if (countryCode.isNullOrBlank()) error = ctx.getString(R.string.geo_pick_country_first) else showCity = true
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(stringResource(R.string.field_gender), fontSize = 14.sp, color = c.textSecondary, modifier = Modifier.weight(1f))
                        listOf("male" to R.string.gender_male, "female" to R.string.gender_female).forEach { (g, res) ->
                            val on = gender == g
                            Text(
                                stringResource(res), fontSize = 14.sp,
                                color = if (on) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.clip(RoundedCornerShape(16.dp))
                                    .background(if (on) MaterialTheme.colorScheme.primary else c.surfaceLight)
                                    // Tapping the chosen gender again clears it.
                                    .clickable { gender = if (on) null else g }.padding(horizontal = 14.dp, vertical = 8.dp),
                            )
                        }
                    }
                    OutlinedTextField(
                        birth, { v -> birth = v.filter { it.isDigit() || it == '-' }.take(10) }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.birth_date)) }, placeholder = { Text("1990-12-31") }, singleLine = true,
                    )
                }
                Spacer(Modifier.height(20.dp))
                PelvevexPrimaryButton(stringResource(R.string.action_save), loading = saving, onClick = {
                    if (saving) return@PelvevexPrimaryButton
                    saving = true
                    scope.launch {
                        // Empty strings clear a field on the server.
                        val req = UpdateProfileRequest(
                            bio = bio.trim(), countryCode = countryCode.orEmpty(), cityId = cityId.orEmpty(),
                            cityCustom = cityCustom.orEmpty(), gender = gender.orEmpty(), birthDate = birth.trim(),
                        )
                        when (val r = repo.updateProfile(req)) {
                            is ApiResult.Ok -> { meVm.refresh(); notice.value = savedText }
                            is ApiResult.Err -> error = r.message
                        }
                        saving = false
                    }
                })
                Spacer(Modifier.height(24.dp))
            }
        }
        PelvevexNotice(notice.value, Modifier.align(Alignment.TopCenter).statusBarsPadding()) { notice.value = null }
        PelvevexNotice(error, Modifier.align(Alignment.TopCenter).statusBarsPadding(), error = true) { error = null }

        if (confirmDeleteAvatar.value) PelvevexConfirmDialog(
            title = stringResource(R.string.photo_delete),
            message = stringResource(R.string.profile_photo_delete_message),
            confirmText = stringResource(R.string.action_delete),
            danger = true,
            onConfirm = {
                confirmDeleteAvatar.value = false
                scope.launch {
                    when (val r = repo.updateProfile(UpdateProfileRequest(avatarUrl = ""))) {
                        is ApiResult.Ok -> meVm.refresh()
                        is ApiResult.Err -> error = r.message
                    }
                }
            },
            onDismiss = { confirmDeleteAvatar.value = false },
        )
        if (showCountry) CountryPickerScreen(countryCode, onPick = { dto ->
            // Another country drops the city, which belongs to the old one.
            if (dto?.code != countryCode) { cityId = null; cityCustom = null; cityName = "" }
            countryCode = dto?.code; countryName = dto?.name.orEmpty(); showCountry = false
        }, onDismiss = { showCountry = false })
        if (showCity) CityPickerScreen(
            countryCode = countryCode.orEmpty(), currentCityId = cityId,
            onPickCustom = { name -> cityId = null; cityCustom = name; cityName = name; showCity = false },
            onPick = { dto -> cityId = dto?.id; cityCustom = null; cityName = dto?.name.orEmpty(); showCity = false },
            onBack = { showCity = false }, onDismiss = { showCity = false },
        )
        if (showGallery.value) GalleryPickerScreen(
            max = 1,
            onDismiss = { showGallery.value = false },
            onCameraClick = { showGallery.value = false; showCamera = true },
            onPicked = { items ->
                showGallery.value = false
                // Only a photo can become the avatar.
                items.firstOrNull { !it.second }?.let { avatarCropUri.value = it.first } ?: run { error = needPhoto }
            },
        )
        if (showCamera) CameraScreen(
            onDismiss = { showCamera = false },
            onCaptured = { uri -> showCamera = false; avatarCropUri.value = uri },
            onFailed = { showCamera = false; error = needPhoto },
        )
        avatarCropUri.value?.let { uri ->
            AvatarCropEditor(
                uri, onCancel = ClearAvatarCrop(avatarCropUri),
                onChangePhoto = { avatarCropUri.value = null; showGallery.value = true },
            ) { baked ->
                avatarCropUri.value = null
                uploadBakedAvatar(ctx, baked, meVm, avatarBusy, notice)
            }
        }
    }
}
