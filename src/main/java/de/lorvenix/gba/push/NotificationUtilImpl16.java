/*
 * Builds and posts a notification with the platform Notification.Builder: app name as title, the
 * message as both short and big text, an optional sound and an optional tap intent. imageURL and
 * isChatMessage are ignored.
 */
package de.lorvenix.gba.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

import java.net.URL;

public class NotificationUtilImpl16 implements NotificationUtil
{
    @Override
    public void showNotification(GbaApplication appContext, String message, boolean playSound, String soundId, PendingIntent pIntent, URL imageURL, boolean isChatMessage)
    {

        CharSequence name = appContext.getResources().getText(R.string.app_name);

        Notification.Builder builder = new Notification.Builder(appContext);
        builder.setContentTitle(name)
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.RED, 300, 1000)
                .setLargeIcon(appContext.getAppIcon())
                .setSmallIcon(R.drawable.ic_message_white_48dp);

        // The default sound plays only when sound is wanted and no custom sound is named.
        if (playSound && soundId == null)
        {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // A non-null soundId plays even when playSound is false.
        if (soundId != null)
        {
            Uri soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/raw/" + soundId);
            builder.setSound(soundUri);
        }

        if (pIntent != null)
        {
            builder.setContentIntent(pIntent);
        }
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
        style.bigText(message);
        Notification notification = style.build();

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 21, so a new notification replaces the last one.
        notificationManager.notify(21, notification);
    }
}
