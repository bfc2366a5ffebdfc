/*
 * Connects the push service to the app's event bus. Token refreshes are forwarded unchanged. A
 * data message is copied key by key from its data map into an AsyncPushNotification, which carries
 * a pending intent to SplashScreen. Nothing here displays anything; whoever listens on the bus
 * shows the message.
 */
package de.lorvenix.gba.push;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Map;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.event.PushTokenChangedEvent;
import io.paperdb.Paper;

/**
 * Receives the push service's messages: a new token is posted as PushTokenChangedEvent, a message
 * as AsyncPushNotification whose intent opens the app at the message's component. Nothing is
 * shown when the user declined push messages.
 */
public class GbaMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        ((GbaApplication) getApplicationContext()).getEventBus().post(new PushTokenChangedEvent(token));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing key counts as accepted, so a device that was never asked still gets messages.
        if (!Paper.book().read("push_messages_accepted", true))
            return;
        Map<String, String> data = remoteMessage.getData();
        AsyncPushNotification notification = new AsyncPushNotification();
        notification.message = data.get("message");
        notification.soundId = data.get("sound");
        // A sound plays only when the message names one.
        notification.playSound = notification.soundId != null;
        // Only the exact lower-case string "true" marks a chat message; any other value, or no
        // value, gives false.
        notification.isChatReelated = "true".equals(data.get("chat"));
        try {
            // A malformed imageUrl is dropped and the message is still posted, just without an
            // image.
            notification.imageURL = data.get("imageUrl") != null ? new URL(data.get("imageUrl")) : null;
        } catch (Exception e) {
            notification.imageURL = null;
        }
        Intent intent = new Intent(this, SplashScreen.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK discards
        // the running task so the app starts over at the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (data.get("componentId") != null)
            intent.putExtra("componentId", data.get("componentId"));
        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one pending intent and
        // replace its extras, so an older notification opens the component of the latest message.
        notification.pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((GbaApplication) getApplicationContext()).getEventBus().post(notification);
    }
}
