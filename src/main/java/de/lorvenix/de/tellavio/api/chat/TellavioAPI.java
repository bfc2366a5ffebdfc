package de.lorvenix.de.tellavio.api.chat;

import de.tellavio.api.ApplicationComponent;
import de.tellavio.api.ProfileComponent;
import de.tellavio.component.member.UserProfile;
import de.lorvenix.gba.component.TwoShotImageProvider;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.wifi.WIFIConnectComponent;
import de.lorvenix.gba.exception.CrashReport;
import de.lorvenix.portal.dto.InteractiveListEntry;
import de.lorvenix.portal.dto.AppToken;
import de.lorvenix.portal.dto.Barcode;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectMetadata;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.PushChannel;
import de.lorvenix.portal.dto.PushNotification;
import de.lorvenix.portal.dto.S3ObjectListing;
import de.lorvenix.portal.dto.component.BonusBooklet;
import de.lorvenix.portal.dto.component.BonusCampaign;
import de.lorvenix.portal.dto.component.FileShareComponent;
import de.lorvenix.portal.dto.component.Gallery;
import de.lorvenix.portal.dto.component.ImageNavigation;
import de.lorvenix.portal.dto.component.InteractiveList;
import de.lorvenix.portal.dto.component.ListComponent;
import de.lorvenix.portal.dto.component.MapComponent;
import de.lorvenix.portal.dto.component.PushHistoryComponent;
import de.lorvenix.portal.dto.component.RecommendationComponent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;
import de.lorvenix.portal.dto.component.TextImageComponent;
import de.lorvenix.portal.dto.component.WikitudeARComponent;
import de.lorvenix.portal.dto.component.chat.ChatAccount;
import de.lorvenix.portal.dto.component.chat.ChatChannel;
import de.lorvenix.portal.dto.component.chat.ChatComponent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCard;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TellavioAPI {

    /**
     * This will return the meta data for the app currently running on the
     * Cloud. This includes app id, app group id and other startup configuration
     * values.
     * 
     * @return Metadata for the App
     */
    @GET("currentApp")
    public Call<ProjectMetadata> getCurrentAppMetaData();

    /**
     * Loads the project specification for an app group and locale.
     * 
     * @return Specification for the App
     */
    @GET("configureV2/{appGroupId}/{locale}")
    public Call<ProjectSpecification> getProjectSpecification(
            @Path("appGroupId") String appGroupId,
            @Path("locale") String locale);
    /**
     * This method supplies the FCM push token to the cloud so the app in its
     * currently running version can be contacted by push notifications
     * 
     * @param token
     *            The FCM Push token
     * @return a device object with current data from the backend
     */
    @POST("assignFCMToken")
    Call<DeviceInfo> assignFCMToken(@Query("token") String token);

    /**
     * Notifies the backend that the device is online.
     * 
     * @param deviceInfo
     *            Device notifying it's online
     * @return updated device object from backend
     */
    @PUT("connected")
    public Call<DeviceInfo> connect(@Body DeviceInfo deviceInfo);

    /**
     * Admin login for the app
     * @param appId AppId the admin login is made for
     * @return a device object from the backend
     */
    @GET("adminLogin/{appId}")
    public Call<DeviceInfo> adminLogin(@Path("appId") String appId);

    /**
     * Posts a new crash report to Backend
     * 
     * @param crashReport
     *            containing the metadata and the stacktrace
     * @return {@link String} response of the backend
     */
    @POST("crash-report")
    public Call<String> postCrashReport(@Body CrashReport crashReport);

    /*
     * Load Controller methods - methods that load a certain component defined
     * in the backend.
     */

    @GET("new-bonusbooklet/{bookletId}")
    Call<BonusBooklet> getNewBonusBooklet(@Path("bookletId") String bookletId);

    /**
     * Loads an {@link ApplicationComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @param appId
     *            of the app the component is loaded for
     * @param deviceId
     *            of the requesting device
     * @return a {@link ApplicationComponent} object hopefully not null
     */
    @GET("application-component/{componentId}")
    public Call<ApplicationComponent> loadApplicationComponent(
            @Path("componentId") String componentId,
            @Query("appId") String appId,
            @Query("deviceId") String deviceId);

    /**
     * Loads an {@link BonusCampaign} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link BonusCampaign} object hopefully not null
     */
    @GET("bonuscampaign/{componentId}")
    public Call<BonusCampaign> getBonusCampaign(
            @Path("componentId") String componentId);


    /**
     * Synchronizes a {@link BonusBooklet} to the server.
     * 
     * @param appId
     *            of the reporting app
     * @param bonusBooklet
     *            the fully loaded bonus booklet
     * @return a {@link BonusBooklet} object with the server changes applied
     *         (synced)
     */
    @PUT("sync-bonusbooklet/{appId}")
    Call<BonusBooklet> syncBonusBookletToServer(
            @Path("appId") String appId,
            @Body BonusBooklet bonusBooklet);

    /**
     * Loads an {@link BonusBooklet} with a given ID
     * 
     * @param bookletId
     *            of the booklet to load
     * @return a {@link BonusBooklet} object hopefully not null
     */
    @GET("bonusbooklet/{bookletId}")
    public Call<BonusBooklet> getBonusBooklet(
            @Path("bookletId") String bookletId);

    /**
     * Loads an {@link ChatComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link ChatComponent} object hopefully not null
     */
    @GET("chatComponent/{componentId}")
    public Call<ChatComponent> loadChatComponent(
            @Path("componentId") String componentId);

    /**
     * Associates a profile with the app and device by its activation code
     * 
     * @param profile
     *            the profile to associate
     * @param appId
     *            of the app
     * @param deviceId
     *            of the device
     * @return the associated profile
     */
    @POST("profile/code-activation")
    Call<UserProfile> associateProfileByCode(@Body UserProfile profile,
            @Query("appId") String appId, @Query("deviceId") String deviceId);

    /**
     * request Coupons for a certain device
     * 
     * @param appId
     *            of the app
     * @param deviceId
     *            used to reference the device
     * @return all Coupons of the device
     * 
     */
    @GET("coupons/{appId}/{deviceId}")
    Call<Coupon[]> loadDeviceCoupons(@Path("appId") String appId,
            @Path("deviceId") String deviceId);

    /**
     * updates a Coupon after it has locally been changed in the app
     * 
     * @param coupon
     *            object to update
     * @return the coupon as stored on the server
     */
    @PUT("coupon")
    Call<Coupon> syncCouponToServer(@Body Coupon coupon);

    /**
     * Loads the navigation for an image map
     * 
     * @param componentId
     *            of the component storing the navigation
     * @return null or an ImageNavigation
     */
    @GET("imageNavigation/{componentId}")
    Call<ImageNavigation> loadImageNavigationComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link FileShareComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link FileShareComponent} object hopefully not null
     */
    @GET("fileshareComponent/{componentId}")
    public Call<FileShareComponent> loadFileShareComponent(
            @Path("componentId") String componentId);

    /**
     * Get the badge counts of the app
     * 
     * @return map of badge counts
     */
    @GET("badge")
    Call<Map<String, Integer>> getBadges(@Query("appId") String appId);

    /**
     * Loads an {@link InteractiveList} with a given ID
     * 
     * @param componentId
     * @param subscribe
     *            subscription flag passed as string
     */
    @GET("interactiveList/{componentId}")
    Call<InteractiveList> loadInteractiveList(
            @Path("componentId") String componentId,
            @Query("subscribe") String subscribe);

    /**
     * Posts an entry to the interactive list; the answer is the list.
     */
    @POST("interactiveList/{componentId}")
    Call<InteractiveList> postInteractiveListEntry(@Path("componentId") String componentId, @Body InteractiveListEntry entry);

    /**
     * Loads an {@link ListComponent} with a given ID
     * 
     * @param componentId
     *            of the feed to load
     */
    @GET("listComponent/{componentId}")
    Call<ListComponent> loadListComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link MapComponent} with a given ID
     * 
     * @param componentId
     *            of the feed to load
     */
    @GET("map/{componentId}")
    Call<MapComponent> loadMapComponent(@Path("componentId") String componentId);

    /**
     * Loads the profile component for the given ID, following the same pattern as the other
     * component loaders.
     */
    @GET("profile/{componentId}")
    Call<ProfileComponent> loadProfileComponent(
            @Path("componentId") String componentId);

    /**
     * loadPushChannels
     * 
     * @return a list of push channels
     */
    @GET("pushChannels")
    Call<List<PushChannel>> loadPushChannels();

    /**
     * Loads an {@link PushHistoryComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link PushHistoryComponent} object hopefully not null
     */
    @GET("pushHistoryComponent/{componentId}")
    public Call<PushHistoryComponent> loadPushHistoryComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link RecommendationComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link RecommendationComponent} object hopefully not null
     */
    @GET("recommendation/{componentId}")
    public Call<RecommendationComponent> loadRecommendationComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link TextImageComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link TextImageComponent} object hopefully not null
     */
    @GET("textImageComponent/{componentId}")
    public Call<TextImageComponent> loadTextImageComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link TwoShotImageProvider} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link TwoShotImageProvider} object hopefully not null
     */
    @GET("twoShotImageProvider/{componentId}")
    public Call<TwoShotImageProvider> loadTwoShotImageProvider(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link WikitudeARComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link WikitudeARComponent} object hopefully not null
     */
    @GET("wikitudeARComponent/{componentId}")
    public Call<WikitudeARComponent> loadWikitudeARComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link WIFIConnectComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link WIFIConnectComponent} object hopefully not null
     */
    @GET("wificonnect/{componentId}")
    public Call<WIFIConnectComponent> loadWIFIConnectComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link Gallery} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link Gallery} object hopefully not null
     */
    @GET("gallery/{componentId}")
    public Call<Gallery> loadGalleryComponent(
            @Path("componentId") String componentId);

    /**
     * Loads an {@link TrackedItem} list for use in the app
     * 
     * @param itemTrackerId
     *            for which to load the component
     * @return a {@link TrackedItem} listobject hopefully not null
     */
    @GET("itemtracker/trackedItems/{itemTrackerId}")
    public Call<List<TrackedItem>> loadAllItems(
            @Path("itemTrackerId") String itemTrackerId);

    /**
     * Loads an {@link ResourceUploadComponent} with a given ID
     * 
     * @param componentId
     *            for which to load the component
     * @return a {@link ResourceUploadComponent} object hopefully not null
     */
    @GET("resourceUploadComponent/{componentId}")
    public Call<ResourceUploadComponent> loadResourceUploadComponent(
            @Path("componentId") String componentId);

    /*
     * Log Controller Methods
     */

    /**
     * Loads the S3 bucket listing of the app
     * 
     * @return S3ObjectListing for the App
     */
    @GET("bucket/{appId}")
    public Call<S3ObjectListing> getBucketListing(@Path("appId") String appId);

    /**
     * Posts an app token to the portal
     * 
     * @param uuid
     *            of the token
     * @param pin
     *            the pin to be used for assignment
     * @param progressId
     *            of the activation progress
     * 
     * @return the app token
     */
    @POST("apptoken/{uuid}/{pin}/{progressId}")
    public Call<AppToken> postAppToken(@Path("uuid") String uuid,
            @Path("pin") String pin, @Path("progressId") String progressId);

    /*
     * Activate (Call code) methods
     */

    /**
     * Activates a component by QR code
     * 
     * @param activator
     *            name of the activator
     * @param barcode
     *            under given activator (e.g QR-Code Name)
     * @return response object from activator Service
     */
    @POST("activateComponent/{activator}")
    public Call<ComponentActivator.ComponentActivatorResponse> activateComponentByQRCode(
            @Path("activator") String activator,
            @Query("qrcode") String barcode);

    /**
     * Activates a component by PIN
     * 
     * @param activator
     *            name of the activator
     * @param pin
     *            under given activator
     * @return response object from activator Service
     */
    @POST("activateComponent/{activator}")
    Call<ComponentActivator.ComponentActivatorResponse> activateComponentByPIN(
            @Path("activator") String activator, @Query("pin") String pin);

    /**
     * Activates a component by beacon
     * 
     * @param beacon
     *            Any beacon Instance
     * @return response object from activator Service
     */
    @POST("activateComponent/*")
    Call<ComponentActivator.ComponentActivatorResponse> activateComponentByBeacon(
            @Query("beacon") String beacon);

    /**
     * Get all barcodes of a device
     * 
     * @return array of barcodes
     */
    @GET("barcodes/{appId}/{deviceId}")
    Call<Barcode[]> loadBarcodesForDevice(@Path("appId") String appId,
            @Path("deviceId") String deviceId);

    /**
     * Call this method to get all the beacons configured for the app
     * 
     * @return Array of {@link Beacon} instances
     */
    @GET("beacons/{appId}")
    Call<Beacon[]> loadBeacons(@Path("appId") String appId);

    /**
     * Multipart upload of a photo with its metadata. The photo is a MultipartBody.Part, so its
     * form name and filename come from the part itself, not from the annotation. All other fields,
     * including the coordinates and recipientIndex, travel as RequestBody text parts under the
     * names shown. The raw ResponseBody must be closed after reading, or the connection is not
     * released.
     */
    @Multipart
    @POST("uploadImage")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part photo,
            @Part("comment") RequestBody comment,
            @Part("contact") RequestBody contact,
            @Part("title") RequestBody title, @Part("lat") RequestBody lat,
            @Part("lng") RequestBody lng,
            @Part("componentRef") RequestBody componentRef,
            @Part("uploaderComponentId") RequestBody uploaderComponentId,
            @Part("recipientIndex") RequestBody recipientIndex);


    /**
     * Posts to the same uploadImage endpoint as uploadImage(). It sends no componentRef,
     * uploaderComponentId or recipientIndex parts, so the server sees those fields as absent
     * rather than empty.
     */
    @Multipart
    @POST("uploadImage")
    Call<ResponseBody> uploadImageForPush(@Part MultipartBody.Part photo,
                                          @Part("comment") RequestBody comment,
                                          @Part("contact") RequestBody contact,
                                          @Part("title") RequestBody title, @Part("lat") RequestBody lat,
                                          @Part("lng") RequestBody lng);

    /**
     * Sends the item's current position. The reply is decoded as a String by the instance's
     * converter.
     */
    @POST("itemtracker/trackedItems/position")
    Call<String> postCurrentPosition(@Body TrackedItem item);

    /**
     * Assigns the given item to the tracker named in the path. The returned item reflects the
     * server's stored state.
     */
    @POST("itemtracker/trackedItems/assign/{itemTrackerId}")
    Call<TrackedItem> registerToTrackedItem(@Path("itemTrackerId") String itemTrackerId, @Body TrackedItem item);

    /**
     * Retrofit binds by annotation, not argument order, so the body coming before the path id is
     * fine. The appId selects the target app in the URL.
     */
    @POST("pushNotification/{appId}")
    Call<PushNotification> sendPushNotification(@Body PushNotification notification, @Path("appId") String appId);

    @POST("dsaws/card-instance/{componentId}/{width}/{height}")
    Call<DSAWS_IDCardInstance> loadDSACardInstance(@Path("componentId") String componentId, @Path("width") int width, @Path("height") int height,
            @Query("cardId") String cardId, @Query("birthday") String birthday, @Query("zipcode") String zipcode);

    /**
     * Loads the card definition for a component. Compare loadDSACardInstance, which posts the size
     * it needs.
     */
    @GET("dsaws/card/{componentId}")
    Call<DSAWS_IDCard> loadDSAs(@Path("componentId") String componentId);

    /**
     * Sends the whole account object. The server's copy is returned and should replace the local
     * one.
     */
    @POST("chat-account")
    Call<ChatAccount> setNickname(@Body ChatAccount account);

    /**
     * The channel goes in the JSON body and the nickname in the query string. If the nickname is
     * null, the query parameter is left out.
     */
    @POST("joinChannel/{componentId}")
    Call<ChatAccount> joinChannel(@Path("componentId") String componentId, @Body ChatChannel channel, @Query("nickname") String nickname);

    /**
     * Retrofit sends the cookie as given on each call rather than from a cookie store. If the
     * cookie is null, no Cookie header is sent. If limit is null, the limit parameter is dropped.
     * The String body is encoded by the converter the Retrofit instance was built with. The raw
     * Map gives rows without typed keys or values, so callers must cast each entry.
     */
    @POST("public/workbook/worksheet/{sheetId}")
    Call<List<Map>> loadWorksheetData(@Header("Cookie") String cookie, @Path("sheetId") String workSheetId, @Query("limit") Integer limit, @Body String body);


}
