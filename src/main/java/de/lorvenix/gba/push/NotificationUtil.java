/*
 * Contract for posting a push notification; two implementations exist, one with the platform
 * builder and one with NotificationCompat channels.
 */
package de.lorvenix.gba.push;

import android.app.PendingIntent;

import de.lorvenix.gba.GbaApplication;

import java.net.URL;

public interface NotificationUtil
{
    void showNotification(GbaApplication appContext, String message, boolean playSound, String soundId, PendingIntent pIntent, URL imageURL, boolean isChatMessage);
}
