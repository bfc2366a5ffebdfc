/*
 * Holds one lazily created Retrofit client for the file share server, built from the application's
 * base URL on the first getInstance call.
 */
package de.tellavio.api

import de.lorvenix.gba.GbaApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class FileShare private constructor(gba: GbaApplication) {

    companion object : SingletonHolder<FileShare, GbaApplication>(::FileShare)

    /**
     * In OkHttp a timeout of 0 means no timeout, so connects, reads and writes of any duration are
     * allowed.
     */
    val API: FileShareAPI = Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .connectTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(0, TimeUnit.MINUTES)
            .build())
        .baseUrl(gba.getFileShareServerBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(FileShareAPI::class.java)
}
