/*
 * Update metadata mapped from JSON by Gson; helpers build the APK's full URL and its size in
 * megabytes.
 */
package ru.pelvevex.app.data.update

import com.google.gson.annotations.SerializedName
import ru.pelvevex.app.data.auth.ApiConfig

data class UpdateInfo(
    @SerializedName("versionName") val versionName: String = "",
    @SerializedName("versionCode") val versionCode: Int = 0,
    @SerializedName("apkUrl") val apkUrl: String = "",
    @SerializedName("sha256") val sha256: String = "",
    @SerializedName("sizeBytes") val sizeBytes: Long = 0,
    @SerializedName("required") val required: Boolean = false,
    @SerializedName("changelog") val changelog: List<String> = emptyList(),
) {
    /** Полный URL APK (apkUrl может быть путём относительно сайта). */
    fun resolvedUrl(): String = when {
        // https also matches here.
        apkUrl.startsWith("http") -> apkUrl
        // Paths starting with a slash are joined directly; others get a slash added.
        apkUrl.startsWith("/") -> ApiConfig.at("https://messenger.example$apkUrl")
        else -> ApiConfig.at("https://messenger.example/$apkUrl")
    }

    /**
     * 15728640 bytes gives "15.0 MB"; the default locale may print a comma.
     */
    fun sizeMb(): String = "%.1f MB".format(sizeBytes / 1024.0 / 1024.0)
}
