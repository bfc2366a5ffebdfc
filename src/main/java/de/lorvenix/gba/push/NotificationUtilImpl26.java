/*
 * Posts a push notification through NotificationCompat on a channel chosen from the sound id, or
 * on the package's chat channel for chat messages. If an image URL is given, it downloads the
 * image and shows it as a big picture; on any failure it keeps the app icon and big-text style.
 * Priority drops to low unless sound is wanted and no custom sound is named.
 */
package de.lorvenix.gba.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

import java.io.InputStream;
import java.net.URL;

public class NotificationUtilImpl26 implements NotificationUtil
{
    @Override
    public void showNotification(final GbaApplication appContext, String message, boolean playSound, String soundId, PendingIntent pIntent, URL imageURL, boolean isChatMessage)
    {

        CharSequence name = appContext.getResources().getText(R.string.app_name);

        // The application maps a sound id to a channel; the channel then decides the sound.
        String channelId = appContext.getChannelForSoundId(soundId);
        if(isChatMessage)
        {
            // Chat messages ignore the sound channel, so the chat channel must already exist.
            channelId = appContext.getPackageName() + ".channel.chat";
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId);
        Bitmap imgBitmap = appContext.getAppIcon();
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(message);
        if(imageURL != null)
        {
            try
            {
                // Reads the image synchronously on the calling thread; on the main thread Android
                // rejects network I/O, and the catch falls back.
                try (InputStream in = imageURL.openStream())
                {
                    imgBitmap = BitmapFactory.decodeStream(in);
                }
                // Passing null to bigLargeIcon hides the large icon while the picture is expanded.
                style = new NotificationCompat.BigPictureStyle().bigPicture(imgBitmap).bigLargeIcon(null);
            }
            catch (Exception e)
            {
                // Logs under the name of the other implementation class; String.valueOf guards
                // against a null message.
                Log.d(NotificationUtilImpl16.class.getSimpleName(), String.valueOf(e.getMessage()));
            }
        }




        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setColor(0xFF008000)
                .setContentIntent(pIntent)
                .setLargeIcon(imgBitmap)
                .setSmallIcon(R.drawable.ic_message_white_48dp)
                .setLights(Color.RED, 300, 1000)
                .setContentTitle(name)
                .setStyle(style)
                .setContentText(message);

        // Example: playSound true with soundId "bell" still drops to low priority, as does
        // playSound false.
        if(!playSound || soundId != null)
        {
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, so posting is skipped in that case.
        if (notificationManager != null)
        {
            notificationManager.notify(21, notification);
        }
    }
}
