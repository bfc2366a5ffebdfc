/*
 * Declares the chat server's HTTP endpoints for Retrofit, which generates the implementation and
 * returns each request as a Call that runs only once it is executed or enqueued. No credentials
 * are held here: each method takes the Authorization header value as its first argument.
 */
package de.lorvenix.de.tellavio.api.chat;

import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatMessage;
import de.lorvenix.portal.dto.component.chat.UserProfileSubscriptions;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatServerAPI {

    /**
     * Only the image travels as a multipart part; nickname, deviceId and externalId are query
     * parameters, so they appear in the request URL.
     */
    @Multipart
    @POST("profile")
    Call<ChatAccount> updateProfile(
            @Header("Authorization") String auth,
            @Part MultipartBody.Part image,
            @Query("nickname") String nickname,
            @Query("deviceId") String deviceId,
            @Query("externalId") String externalId);

    /**
     * The chatPartnerId argument fills the {chatId} path segment, and the comment text is sent as
     * the "body" query parameter rather than as a part.
     */
    @Multipart
    @POST("attachment/{chatId}")
    Call<ChatMessage> uploadAttachment(
            @Header("Authorization") String auth,
            @Path("chatId") String chatPartnerId,
            @Part MultipartBody.Part photo,
            @Query("body") String comment,
            @Query("deviceId") String deviceId,
            @Query("appId") String appId
                                 );

    @Multipart
    @POST("uploadImage/{chatId}")
    Call<ChatMessage> uploadImage(
            @Header("Authorization") String auth,
            @Path("chatId") String chatPartnerId,
            @Part MultipartBody.Part photo,
            @Query("body") String comment,
            @Query("deviceId") String deviceId,
            @Query("appId") String appId
    );

    /**
     * Sends the video and its thumbnail as two separate parts; the float duration is rendered into
     * the query string.
     */
    @Multipart
    @POST("uploadVideo/{chatId}")
    Call<ChatMessage> uploadVideo(
            @Header("Authorization") String auth,
            @Path("chatId") String chatPartnerId,
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part thumb,
            @Query("body") String comment,
            @Query("duration") float duration,
            @Query("deviceId") String deviceId,
            @Query("appId") String appId
    );

    /**
     * The response maps string keys to integer counts for the given appId.
     */
    @GET("unread")
    Call<Map<String, Integer>> getUnreadCount(@Header("Authorization") String auth, @Query("appId") String appId);

    /**
     * Here deviceId, appId and channelId are path segments, unlike the upload methods, and
     * Retrofit leaves a null pin out of the query.
     */
    @POST("joinChannel/{deviceId}/{appId}/{channelId}")
    Call<UserProfileSubscriptions> joinChannel(@Header("Authorization") String auth,
                                 @Path("deviceId") String deviceId,
                                 @Path("appId") String appId,
                                 @Path("channelId") String channelId,
                                 @Query("pin") String pin);
}
