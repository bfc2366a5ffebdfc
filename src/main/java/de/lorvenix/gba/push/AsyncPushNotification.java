/*
 * Mutable bundle matching the arguments of NotificationUtil.showNotification, held as public
 * fields.
 */
package de.lorvenix.gba.push;

import android.app.PendingIntent;

import java.net.URL;

public class AsyncPushNotification
{
    public boolean playSound;
    public String soundId;
    public String message;
    public PendingIntent pIntent;
    public URL imageURL;
    public boolean isChatReelated;

}
