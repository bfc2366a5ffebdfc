package de.lorvenix.de.tellavio.api.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaDateFormatter;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST clients of the portal and the chat server. Every portal request carries Basic
 * credentials (the signed-in portal user, else the app's own user) and identifies app and device;
 * both are read at request time, as they change after sign-in and connect.
 */
public class Tellavio {

    public static final String DEVICE_ID_HEADER = "X-Device-Id";
    public static final String APP_ID_HEADER = "X-App-Id";
    public static final String CONNECT_TOKEN_HEADER = "X-Connect-Token";

    private static Tellavio instance;

    private final GbaApplication application;
    private final Gson gson;
    private final TellavioAPI tellavioAPI;
    private ChatServerAPI chatServerAPI;

    public Tellavio(GbaApplication application) {
        this.application = application;
        // transient fields travel too (e.g. InteractiveList.subscribed)
        gson = new GsonBuilder().setLenient()
                .setDateFormat(GbaDateFormatter.ISO.toPattern())
                .excludeFieldsWithModifiers(Modifier.STATIC)
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(identify(chain.request().newBuilder()
                        .header("Authorization", portalCredentials())).build()))
                .build();
        tellavioAPI = create(client, application.getServerUrl(), TellavioAPI.class);
        instance = this;
    }

    private String portalCredentials() {
        String user = application.getPortalUser();
        String password = application.getPortalPassword();
        if (user != null && password != null)
            return Credentials.basic(user, password);
        return Credentials.basic(application.getAppUser(), application.getAppPassword());
    }

    private Request.Builder identify(Request.Builder request) {
        request.header(APP_ID_HEADER, application.getAppId());
        request.header(DEVICE_ID_HEADER, application.getDeviceUUID());
        String connectToken = application.getConnectToken();
        if (connectToken != null)
            request.header(CONNECT_TOKEN_HEADER, connectToken);
        return request;
    }

    private <T> T create(OkHttpClient client, String baseUrl, Class<T> api) {
        // callbacks run on the main thread, where the screens handle them
        return new Retrofit.Builder().client(client).baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build().create(api);
    }

    public static TellavioAPI getTellavioAPI() {
        return instance.tellavioAPI;
    }

    /**
     * Built on first use, as the chat server's URL is optional; its calls pass their own
     * credentials.
     */
    public static synchronized ChatServerAPI getChatServerAPI() {
        if (instance.chatServerAPI == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(instance.identify(chain.request().newBuilder()).build()))
                    .build();
            instance.chatServerAPI = instance.create(client, instance.application.getChatServerBaseUrl(), ChatServerAPI.class);
        }
        return instance.chatServerAPI;
    }
}
