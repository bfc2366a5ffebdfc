/*
 * Declares the file share upload call: one multipart POST to upload, with the Authorization header
 * value passed through unchanged, answered with a FileRef.
 */
package de.tellavio.api

import de.lorvenix.gba.component.fileshare.FileRef
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FileShareAPI {

    @Multipart
    @POST("upload")
    fun uploadFile(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part
    ): Call<FileRef>
}
