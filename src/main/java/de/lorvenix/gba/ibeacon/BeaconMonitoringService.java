/*
 * Background service that watches for iBeacons through the AltBeacon library once a locally stored
 * beacon configuration exists. Entering the region binds the beacon manager, which leads to
 * onBeaconServiceConnect starting ranging; leaving it unbinds and clears notifications. Each
 * ranging pass picks the nearest configured, enabled, not yet activated beacon within the radius
 * its proximity setting allows. A newly chosen beacon beeps and raises a notification, its id is
 * stored as "candidate", and it is posted on the application's event bus unless the app is
 * restarting. A beacon whose message is "clear" instead wipes the stored beacon data when it is
 * almost touching.
 */
package de.lorvenix.gba.ibeacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.Beacons;

import io.paperdb.Paper;

import java.util.Collection;
import java.util.Date;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconMonitoringService extends Service implements BootstrapNotifier, BeaconConsumer, RangeNotifier{
    GbaApplication application;
    BeaconManager beaconManager;
    BackgroundPowerSaver backgroundPowerSaver;
    NotificationManager notificationManager;
    RegionBootstrap regionBootstrap;
    Beacons config;
    /**
     * All-null identifiers make this region match every beacon.
     */
    Region region = new Region("currentApp", null, null, null);
    ToneGenerator toneG=null;
    /**
     * Compared by reference, so the same beacon does not beep and notify again on every ranging
     * pass.
     */
    Beacon lastCandidate=null;

    final String PROXIMITY_IMMEDIATE="immediate";
    final String PROXIMITY_NEAR="near";
    final String PROXIMITY_FAR="far";
    
    public BeaconMonitoringService() {}
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() 
    {
        super.onCreate();
        // Cast works only while the manifest declares GbaApplication as the application class.
        this.application = (GbaApplication)getApplicationContext();
        this.toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        startMonitoring();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // Asks the system to recreate the service after it is killed; all work starts in onCreate,
        // not here.
        return START_STICKY;
    }

    private void startMonitoring ()
    {
        // Lade die verfügbaren Beacons aus dem Lokalen Speicher
        config = Paper.book("beacons").read("config", null);
        // Without a stored config nothing is set up, so beaconManager and notificationManager stay
        // null and the callbacks below must not run.
        if(config == null || config.map.isEmpty())
        {
            return;
        }

        beaconManager = application.getBeaconManager();
        // Scan periods are in milliseconds, so each ranging pass covers five seconds.
        beaconManager.setForegroundScanPeriod(5000);
        beaconManager.setBackgroundMode(false);

        // Lokaler Beacon-Layout (iBeacon)
        beaconManager.getBeaconParsers().clear();
        // Replaces the default parsers with an iBeacon layout: manufacturer code 0215, a 16-byte
        // id1, two 2-byte ids and the calibrated power byte used for distance.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Registers this service for region entry and exit callbacks on the region above.
        regionBootstrap = new RegionBootstrap(this, region);

        backgroundPowerSaver = new BackgroundPowerSaver(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    
    @Override
    public void didEnterRegion(Region region) 
    {
        // Binding triggers onBeaconServiceConnect, which starts ranging.
        beaconManager.bind(this);
    }

    @Override
    public void didExitRegion(Region region) 
    {
        // Unbinding stops ranging, so didRangeBeaconsInRegion is no longer called until the region
        // is entered again.
        beaconManager.unbind(this);
        notificationManager.cancelAll();
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {}
    
    @Override
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> beacons, Region region) 
    {
        Log.d("BEACON", "ranging beacons...");
        // Start value of 500 m, well above the largest allowed radius of 20 m, so any beacon that
        // passes the radius check also beats it.
        double mindist = 500;
        Beacon candidate = null;
        
        // Prüfe alle gefundenen Beacons
        for (org.altbeacon.beacon.Beacon ibeacon : beacons)
        {
            // key der iBeacon in der Paper.book steht immer uppercase
            String key = ibeacon.getId1().toString().toUpperCase() + "/" + ibeacon.getId2() + "/" + ibeacon.getId3();
            
            // Keys look like "<ID1 UPPERCASE>/<id2>/<id3>"; beacons missing from the config are
            // skipped.
            if(!config.extId2intIdMap.containsKey(key))
            {
                Log.d("BEACON", key + " not configured!");
                continue;
            }
            
            String intId = config.extId2intIdMap.get(key);

            // A stored date under the internal id marks the beacon as already activated; such
            // beacons are never chosen again.
            Date dat = Paper.book("beacons").read(intId, null);
            if(dat != null)
            {
                // Beacon wurde bereits aktiviert
                Log.d("BEACON", "beacon " + key  + " schon aktiviert am " + dat.toLocaleString());
                continue;
            }

            
            // Beacon nicht aktiviert => suche den nahesten
            Beacon tellavioBeacon = config.map.get(intId);
            // Assumes every internal id in extId2intIdMap also has an entry in config.map.
            if(!tellavioBeacon.isEnabled()) continue;

            double dist = ibeacon.getDistance();

            // Rounding applies only to the radius check and the log; mindist below takes the
            // unrounded value.
            dist = (double) Math.round(dist * 1000) / 1000d; // 0.1234 => 0.123
            Log.d("BEACON", key + " Dist: " + dist + " m" + " ("+ ibeacon.getDistance() +")");

            // An unknown or missing proximity leaves 0, so only a negative distance could pass the
            // check below.
            double accuracy = 0.0;
            if (PROXIMITY_IMMEDIATE.equals(tellavioBeacon.getProximity())) 
			{
				accuracy = 0.2;
			}
            else if (PROXIMITY_NEAR.equals(tellavioBeacon.getProximity())) 
			{
				accuracy = 3;
			} 
            else if (PROXIMITY_FAR.equals(tellavioBeacon.getProximity())) 
			{
				accuracy = 20;
			}

            // Der Beacon darf keinen größeren Radius als im Beacon eingestellt haben
            if (dist < accuracy && dist < mindist) 
            {
                // Example: beacons at 1.2 m (near, limit 3) and 0.1 m (immediate, limit 0.2) both
                // pass, and the 0.1 m one ends up as candidate.
                mindist = ibeacon.getDistance();
                candidate = tellavioBeacon;
            }
        }

        if(candidate != null)
        {
            if("clear".equals(candidate.getMessage()))
            {
                // Below 5 mm, that is practically touching; farther away a "clear" beacon does
                // nothing and is never notified.
                if(mindist < 0.005)
                {
                    playTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
                    // Deletes the whole "beacons" book, including the config and activation dates,
                    // so the next onCreate finds no config and starts nothing.
                    Paper.book("beacons").destroy();
                    notificationManager.cancelAll();
                }
                return;
            }

            Log.d("BEACON", "Aktiviere: " + candidate.getName() + " Dist: " + mindist + " m");
            if(lastCandidate != candidate)
            {
                playTone(ToneGenerator.TONE_CDMA_CONFIRM);
                nofify(candidate);
                lastCandidate = candidate;
            }
            // Written on every pass that has a candidate, even when it is the same beacon as
            // before.
            Paper.book("beacons").write("candidate", candidate.getId());

            // Subscribers on the event bus get the Beacon object itself.
            if(application.isRestart() == false)
            {
                application.getEventBus().post(candidate);
            }
        }
    }

    private void playTone(int tone) {
        if(this.toneG != null)
        {
            // Beeps for 400 ms on the alarm stream at full volume.
            toneG.startTone(tone, 400);
        }
    }

    @Override
    public void onBeaconServiceConnect() 
    {
        // Set before ranging starts so the first results reach this service.
        beaconManager.setRangeNotifier(this);
        try 
        {
            // A RemoteException is swallowed, leaving the service bound but not ranging.
            beaconManager.startRangingBeaconsInRegion(region);
        } 
        catch (RemoteException e) {}
    }

    private void nofify(Beacon beacon) 
    {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(application.getAppName())
                .setContentText(beacon.getMessage())
                .setAutoCancel(true)
                .setLights(Color.RED, 300, 1000)
                .setLargeIcon(application.getAppIcon())
                .setSmallIcon(R.drawable.ic_settings_input_antenna_white_48dp);



        // Play Sound
        builder.setDefaults(Notification.DEFAULT_SOUND);

        Intent intent = new Intent(application, SplashScreen.class);
        intent.putExtra("beaconId", beacon.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // beaconId extra with the newest beacon.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
        style.bigText(beacon.getMessage());
        Notification notification = style.build();

        // Fixed id 21, also used by the push NotificationUtil implementations, so each new
        // notification replaces the previous one.
        notificationManager.notify(21, notification);
    }

}
