/*
 * Shows tracked items as markers on a Google map and, while the switch is on, uploads this
 * device's own position for the item it registered to. Location fixes arrive as
 * LocationUpdateEvents off the main thread. They update currentLocation and may post the position
 * to the server. Until the first marker refresh, they also start a handler loop that posts
 * UpdateMarkers every ten seconds. The main-thread UpdateMarkers handler waits for the map,
 * centers it once, then reloads all items and redraws them. Registering by PIN stores the server's
 * TrackedItem in the local Paper book under componentRef, which marks the device as tracked and
 * supplies the item sent with each position.
 */
package de.lorvenix.gba.component.itemtracker;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.tellavio.DialogClickCallback;
import de.tellavio.DialogHelperKt;
import de.tellavio.InputCallback;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import io.paperdb.Paper;

import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleMapsBasedItemTrackerFragment extends GbaFragment implements OnMapReadyCallback {

  /**
   * Null until onMapReady delivers the map; UpdateMarkers does nothing before that.
   */
  private GoogleMap mMap;

  /**
   * Set by the tracker switch; location fixes are sent to the server only while this is true.
   */
  boolean sendOwnPosition = false;

  /**
   * Becomes true on the first UpdateMarkers after the map is ready. Until then, each location fix
   * schedules the refresh loop and the camera has not yet been centered.
   */
  boolean initialized = false;

  /**
   * Last fix, written by the background location handler and read on the main thread when
   * centering the camera.
   */
  Location currentLocation;

  /**
   * Bound to the looper of the thread that creates the fragment; the refresh runnable runs there.
   */
  private Handler customHandler = new Handler();

  /**
   * Refresh loop: each run asks for a marker reload and reschedules itself ten seconds later, so
   * it keeps going until onDestroy removes it.
   */
  private Runnable checkForUpdatesThread = new Runnable() {
    @Override
    public void run() {

      application.getEventBus().post(new UpdateMarkers());

      customHandler.postDelayed(checkForUpdatesThread, 10000);
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the sign-in entry does not appear.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.itemtracker_google_fragment, container, false);
    return root;
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    MapFragment fragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.trackermap);
    // The map arrives later through onMapReady.
    fragment.getMapAsync(this);

    Switch sw = view.findViewById(R.id.tracker_switch);
    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on requests location updates and enables uploading; turning it off
        // stops tracking and hides the send indicator.
        if (isChecked) {
          application.getEventBus().post(new RequestLocationEvent(true));
          view.findViewById(R.id.tracker_send_indicator).setVisibility(View.VISIBLE);
          sendOwnPosition = true;
        } else {
          application.getEventBus().post(new StopLocationTrackingEvent());
          view.findViewById(R.id.tracker_send_indicator).setVisibility(View.INVISIBLE);
          sendOwnPosition = false;
        }
      }
    });
    // Setting the listener does not fire it, so a recreated view starts out not sending until the
    // switch is turned on again.
    sendOwnPosition = false;
    permissionCheck();
  }

  /**
   * With fine-location permission and GPS on, this requests updates with false. With GPS off, it
   * shows a hint and requests updates with true once the dialog is confirmed. Without permission,
   * it only asks for the permission and starts no updates here.
   */
  private void permissionCheck() {
    if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
      if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        application.getEventBus().post(new RequestLocationEvent(false));
      } else {
        DialogHelperKt.showSingle(getActivity(), "Hinweis", null, "Bitte aktivieren Sie die Standortdienste auf Ihrem Gerät und starten Sie die App neu!", "OK", new DialogClickCallback() {
          @Override
          public void click(MaterialDialog dialog) {
            application.getEventBus().post(new RequestLocationEvent(true));
          }
        });
      }
    } else {
      // The request code identifies this request when the permission result comes back.
      EasyPermissions.requestPermissions(getActivity(), "Wir benötigen den aktuellen Standort, um den initialen Kartenausschnitt optimal zu bestimmen. " +
          "Weiterhin werden Kartendaten auf dem Gerät gespeichert, um den Aufbau der Darstellung zu beschleunigen und den Netzwerkverkehr zu reduzieren.",
          MainActivity4.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
    }
  }

  /**
   * Runs for every location fix. The upload uses execute(), which blocks until the server answers,
   * so this handler must stay off the main thread.
   */
  public void onEventBackgroundThread(LocationUpdateEvent event) {
    application.setActivityStarted(true);

    currentLocation = event.location;
    if (sendOwnPosition) {
      // Reads the item that registerDevice saved for this tracker.
      TrackedItem current = Paper.book("itemTracker").read(componentRef);
      // Sent with a null timestamp and the position in longitude, latitude order; for example, a
      // fix at lat 52.5, lon 13.4 becomes {13.4, 52.5}.
      current.setLastPositionUpdate(null);
      current.setDeviceId(application.getDeviceUUID());
      current.setPosition(new double[]{currentLocation.getLongitude(), currentLocation.getLatitude()});

      Call<String> pos = Tellavio.getTellavioAPI().postCurrentPosition(current);
      try {
        // The on-screen time is refreshed before the upload, so it changes even when the request
        // then fails; failures are only logged.
        application.getEventBus().post(new PositionRefresh(currentLocation));
        pos.execute();
      } catch (Exception e) {
        Log.e(GoogleMapsBasedItemTrackerFragment.class.getSimpleName(), "Problem", e);
      }
    }
    // Before the first marker refresh has run, every fix schedules the loop 100 ms later.
    if (!initialized) {
      customHandler.postDelayed(checkForUpdatesThread, 100);
    }
  }

  public void onEventMainThread(PositionRefresh event) {
    // Events can arrive after the fragment is detached, when getView() no longer gives the layout.
    if (!isAdded()) {
      return;
    }
    TextView trackerPosition = getView().findViewById(R.id.tracker_position);
    // Shows the device's current time, not the time stored in the event's location.
    trackerPosition.setText("zuletzt am " + new Date().toLocaleString());
  }

  public void onEventMainThread(UpdateMarkers event) {
    // Until the map has arrived there is nothing to show; the next refresh tries again.
    if (mMap == null)
      return;
    // The indicator is turned off again right after the request is queued, not when the response
    // arrives.
    application.showGlobalProgress(true);
    // One-time setup: shows the position card for a registered device and centers the map on the
    // last fix at zoom 12. If no fix has arrived yet, the camera is not centered on a later
    // refresh either.
    if (!initialized) {
      initialized = true;
      if (isTrackedDevice()) {
        View cardView = getView().findViewById(R.id.tracker_position_card);
        cardView.setVisibility(View.VISIBLE);
      }
      if (currentLocation != null) {
        LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 12));
        // Showing the own-location layer needs the fine-location permission.
        mMap.setMyLocationEnabled(true);
      }
    }
    Call<List<TrackedItem>> call = Tellavio.getTellavioAPI().loadAllItems(componentRef);
    // Retrofit delivers these callbacks on the main thread on Android, so the map can be changed
    // directly.
    call.enqueue(new Callback<List<TrackedItem>>() {
      @Override
      public void onResponse(Call<List<TrackedItem>> call, Response<List<TrackedItem>> response) {
        List<TrackedItem> responseItems = response.body();
        // A null body, as for an error response, leaves the current markers in place.
        if (responseItems == null) {
          return;
        }
        // All markers are cleared and redrawn from the full list on each refresh.
        mMap.clear();
        for (TrackedItem item : responseItems) {
          MarkerOptions currentMarker = new MarkerOptions();
          // Positions come as {longitude, latitude}, so {13.4, 52.5} is placed at latitude 52.5,
          // longitude 13.4.
          currentMarker.position(new LatLng(item.getPosition()[1], item.getPosition()[0]));
          // The marker name picks the icon. Hyphen and underscore spellings match the same
          // drawable, and unknown or missing names get the same icon as "car".
          if ("taxi".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi));
          } else if ("car".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.itemtracker_car));
          } else if ("car2".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.car2));
          } else if ("ice-truck".equals(item.getMarker()) || "ice_truck".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ice_truck));
          } else if ("ice-truck2".equals(item.getMarker()) || "ice_truck2".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ice_truck2));
          } else if ("ice-truck3".equals(item.getMarker()) || "ice_truck3".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ice_truck3));
          } else if ("ice-bike".equals(item.getMarker()) || "ice_bike".equals(item.getMarker())) {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ice_bike));
          } else {
            currentMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.itemtracker_car));
          }
          mMap.addMarker(currentMarker);
        }
      }

      // A failed load is ignored; the loop's next run tries again.
      @Override
      public void onFailure(Call<List<TrackedItem>> call, Throwable t) {
      }
    });
    application.showGlobalProgress(false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Placed in the overflow menu; choosing it opens the PIN dialog.
    menu.add("Anmelden")
        .setIcon(R.drawable.ic_local_taxi_white_48dp)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            showPinDialog();
            return true;
          }
        })
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
  }

  private void showPinDialog() {
    DialogHelperKt.showPinDialog(getActivity(),
        "Anmeldung",
        null,
        "Bitte geben Sie den Anmeldecode ein",
        new InputCallback() {
          @Override
          public void input(String input) {
            registerDevice(input);
          }
        });
  }

  /**
   * Sends the tracker id, this device's id and the PIN. The item the server returns is stored
   * under componentRef, which makes isTrackedDevice true and is what later position uploads read
   * and send.
   */
  private void registerDevice(String pin) {
    TrackedItem trackedItem = new TrackedItem();
    trackedItem.setItemTrackerId(componentRef);
    trackedItem.setDeviceId(application.getDeviceUUID());
    trackedItem.setPinCode(pin);

    Call<TrackedItem> pos = Tellavio.getTellavioAPI().registerToTrackedItem(componentRef, trackedItem);
    pos.enqueue(new Callback<TrackedItem>() {
      @Override
      public void onResponse(Call<TrackedItem> call, Response<TrackedItem> response) {
        TrackedItem body = response.body();
        if (body == null) {
          showError("Registrierung fehlgeschlagen!");
        } else {
          Paper.book("itemTracker").write(componentRef, body);
          // The view may be gone by the time the response arrives.
          if (getView() != null)
            getView().findViewById(R.id.tracker_position_card).setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailure(Call<TrackedItem> call, Throwable t) {
        showError("Registrierung fehlgeschlagen!");
      }
    });
  }

  /**
   * Registered means a TrackedItem is stored locally under componentRef.
   */
  private boolean isTrackedDevice() {
    return Paper.book("itemTracker").read(componentRef) != null;
  }

  private void showError(String error) {
    application.showToast(getActivity(), error, Gravity.CENTER);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.mMap = googleMap;
  }

  @Override
  public void onResume() {
    super.onResume();
    application.setActivityStarted(true);
  }

  /**
   * The refresh stops with the screen.
   */
  @Override
  public void onDestroy() {
    // Drops every pending post of the loop, however many location fixes scheduled it.
    customHandler.removeCallbacks(checkForUpdatesThread);
    super.onDestroy();
  }

  /**
   * Tells the main thread that a position is being uploaded; the handler uses it only as a
   * trigger.
   */
  public static class PositionRefresh {

    public Location location;

    PositionRefresh(Location location) {
      this.location = location;
    }

  }

  /**
   * Empty marker-reload signal posted by the refresh loop.
   */
  static class UpdateMarkers {
  }
}
