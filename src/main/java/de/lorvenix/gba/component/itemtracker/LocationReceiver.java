/*
 * Receives location results as intents on an IntentService worker thread. It forwards the newest
 * fix to the application event bus as a LocationUpdateEvent.
 */
package de.lorvenix.gba.component.itemtracker;

import android.app.IntentService;
import android.content.Intent;
import android.media.ToneGenerator;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LocationUpdateEvent;

public class LocationReceiver extends IntentService {

    ToneGenerator toneG;

    public LocationReceiver() {
        super("LocationReceiver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocationResult result = LocationResult.extractResult(intent);
        // Intents without a location result yield null and are ignored; only the last location of
        // a batch is forwarded.
        if (result != null) {
            GbaApplication application = (GbaApplication) getApplicationContext();
            Log.d(LocationReceiver.class.getSimpleName(), result.getLastLocation().toString());
            application.getEventBus().post(new LocationUpdateEvent(result.getLastLocation()));
        }
    }
}
