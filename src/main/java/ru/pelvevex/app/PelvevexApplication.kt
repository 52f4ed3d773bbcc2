/*
 * Applies the same locale wrapper as the activity, supplies the app-wide Coil image loader, and
 * installs the crash recorder when the process starts. The loader can decode video frames as well
 * as images, caps concurrent network requests, and caches both in memory and on disk.
 */
package ru.pelvevex.app

import android.app.Application
import android.content.Context
import android.os.Build
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import ru.pelvevex.app.data.locale.AppLocale

class PelvevexApplication : Application(), ImageLoaderFactory {

    /** Тот же per-app locale, что и в Activity. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppLocale.wrap(base))
    }

    /**
     * Coil calls this factory when it first needs its shared loader.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components { add(VideoFrameDecoder.Factory()) }
        // Лимитируем параллельные подключения.
        .okHttpClient {
            okhttp3.OkHttpClient.Builder()
                .dispatcher(okhttp3.Dispatcher().apply {
                    // At most 8 requests run at once in total, and at most 6 per host. Extra
                    // requests wait in the dispatcher queue.
                    maxRequests = 8
                    maxRequestsPerHost = 6
                })
                .build()
        }
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
        .diskCache {
            // Дисковый кэш картинок в cacheDir/image_cache, до 256 МБ.
            DiskCache.Builder().directory(cacheDir.resolve("image_cache")).maxSizeBytes(256L * 1024 * 1024).build()
        }
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .allowRgb565(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        .crossfade(180)
        .build()

    /** Минимальный crash-ридер на старте процесса (см. [CrashReporter]). */
    override fun onCreate() {
        super.onCreate()
        // Crashes thrown before this call, including those inside super.onCreate, are not
        // recorded.
        CrashReporter.install(this)
    }
}
