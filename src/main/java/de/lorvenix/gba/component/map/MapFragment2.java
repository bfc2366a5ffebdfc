/*
 * Shows the POIs of a map component either on a Google map or in a searchable list, and a menu
 * item switches between the two. Creating the fragment posts a load request. The MapComponent that
 * comes back on the event bus is stored, all its marker keys are made visible, the legend menu is
 * rebuilt and the map is requested. When the map is ready, every pin is drawn and the list is
 * filled. Legend items toggle keys in markersToShow, and a posted MenuItem then shows or hides
 * markers by key. Location updates set the distances. Tapping a list title or an info window runs
 * the POI's action: opening a list entry, opening a link or starting the maps app.
 */
package de.lorvenix.gba.component.map;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.Poi;
import de.lorvenix.portal.dto.component.ListComponent;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.portal.dto.component.MapComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment itself acts as the click listener for legend entries, as the map's ready callback
 * and as its info-window listener.
 */
public class MapFragment2 extends GbaFragment implements MenuItem.OnMenuItemClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Legend submenu. It stays hidden until onPrepareOptionsMenu finds marker keys in the loaded
     * component.
     */
    private SubMenu legende;
    private MenuItem toggleItem;
    /**
     * Child map fragment from the layout. getMapAsync is called on it only after the component has
     * arrived.
     */
    MapFragment mapFragment;
    /**
     * Switches between the map and the POI list. showNext flips between the two, so each call
     * toggles which one is visible.
     */
    private ViewSwitcher viewSwitcher;
    private MapComponent mapComponent;
    private PoiListAdapter poiListAdapter;
    private RecyclerView poiListView;
    private SearchView searchView;
    /**
     * Set in onMapReady. List rows exist only after addPins, which onMapReady calls, so the row
     * click handlers always find it set.
     */
    private GoogleMap googleMap;
    /**
     * Id of the list entry awaited after a POI's internal link was followed. It is cleared once
     * that entry is opened.
     */
    private String selectedListEntryId;
    /**
     * Last reported user position. POI distances are measured from it.
     */
    private LatLng currentHomePosition;

    /**
     * Die gerade berücksichtigen Legenden.
     */
    private Set<String> markersToShow = new HashSet<String>();
    // Alle gerade berücksichtigten Marker
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * Anzeigegruppe des poi (eindeutig aber auch mehrere--> guter Schlüssel)
     */
    private List<String> markerGroup = new ArrayList<String>();
    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wir starten mit einem Ladevorgang, da das mapObjekt fehlt
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Bitten eine Component laden
        application.getEventBus().post(new LoadComponentEvent(MapComponent.class, getArguments().getString("componentRef")));
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment_switcher, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        // und die Karte in eine ViewSwitcher
        viewSwitcher = (ViewSwitcher)view.findViewById(R.id.mapSwitcher);
        // Looked up in the child fragment manager because the layout nests the map fragment inside
        // this fragment.
        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.trackermap);
        // Liste mit allen Poi
        poiListView = (RecyclerView) view.findViewById(R.id.poiList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        poiListView.setLayoutManager(manager);
        poiListView.setClickable(true);
        // Tapping a row's marker icon switches to the map and centres it on that POI at zoom 15.
        // Tapping the title runs the same action as the POI's info window.
        poiListAdapter = new PoiListAdapter(new PoiDiffCallback(), new PoiListAdapter.ItemClickListener() {
            @Override
            public void onMarkerClicked(Poi tag) {
                viewSwitcher.showNext();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tag.getLatLng(), 15f));
            }

            @Override
            public void onTextClicked(Poi hit) {
              executePoiAction(hit);
            }
        });
        poiListView.setAdapter(poiListAdapter);
        searchView = (SearchView) view.findViewById(R.id.pinSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters against the adapter's full list, matching the query in the title or
                // subtitle.
                poiListAdapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item that toggles between map and list. A black icon is used when the
        // application asks for inverted icons.
        toggleItem = menu.add("Liste");
        toggleItem.setIcon(R.drawable.outline_list_white_48);
        if (application.isInvertedIcons()) {
            toggleItem.setIcon(R.drawable.outline_list_black_48);
        }
        toggleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toggleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                viewSwitcher.showNext();
                return true;
            }
        });

        legende = menu.addSubMenu("legende");
        legende.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        legende.getItem().setIcon(R.drawable.outline_info_white_48);
        if (application.isInvertedIcons()) {
            legende.getItem().setIcon(R.drawable.outline_info_black_48dp);
        }
        // Hidden here. onPrepareOptionsMenu makes it visible as soon as it adds a key.
        legende.getItem().setVisible(false);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The submenu is emptied and rebuilt on every prepare, and prepare runs again after
        // invalidateOptionsMenu in the component handler.
        legende.clear();
        if (mapComponent == null) {
            return;
        }
        // Labels are matched to keys by position, so the i-th key of getMarkersUsed gets the i-th
        // label. For example, keys [green, blue] with labels [Parks, Museums] give the items Parks
        // with drawable pingreen and Museums with pinblue.
        int i=0;
        for (String markerId : mapComponent.getMarkersUsed()) {
            legende.getItem().setVisible(true);
            MenuItem item = legende.add(mapComponent.getMarkerLabels().get(i));
            // The icon is looked up by the drawable name "pin" plus the key. An unknown name
            // yields 0.
            item.setIcon(application.getResources().getIdentifier("pin"+markerId, "drawable", application.getPackageName()));
            item.setCheckable(true);
            item.setChecked(true);
            // Über titleCondensed wird die markierId gespeichert.
            item.setTitleCondensed(markerId);
            // Legend items are handled by this fragment's onMenuItemClick. The list toggle has its
            // own listener.
            item.setOnMenuItemClickListener(this);
            i++;
        }

    }

    /**
     * Auf legende-Button geklickt
     * @param menuItem
     * @return
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The check mark is flipped by hand, and the key stored in titleCondensed is added to or
        // removed from markersToShow to match.
        boolean checked = !menuItem.isChecked();
        menuItem.setChecked(checked);
        if (checked) {
            markersToShow.add(menuItem.getTitleCondensed().toString());
        } else {
            markersToShow.remove(menuItem.getTitleCondensed().toString());
        }

        // Posting the item lets onEventMainThread(MenuItem) apply the new key set to the markers
        // and the list.
        application.getEventBus().post(menuItem);
        return true;
    }

    /**
     * Answer to the load request sent in onCreate. mapComponent must be set before the menu is
     * rebuilt and before onMapReady reads it.
     */
    public void onEventMainThread(MapComponent mapComponent) {
        getActivity().setProgressBarIndeterminateVisibility(false);

        this.mapComponent = mapComponent;
        // Every marker key starts out visible.
        markersToShow.addAll(mapComponent.getMarkersUsed());

        // Refresh legende-menu
        getActivity().invalidateOptionsMenu();

        // get map
        mapFragment.getMapAsync(this);
    }

    /**
     * Legende-Eintrag selektiert, also Pin sichtbar- oder unsichtbar machen
     * @param menuItem
     */
    public void onEventMainThread(MenuItem menuItem) {
        // markers and markerGroup are parallel lists filled together in addPins, so index i gives
        // the key of the i-th marker. Only POIs with a shown key go into the list, and they also
        // become the filter's full list.
        List<Poi> allPois = new ArrayList<>();
        int i=0;
        for (Marker m : markers) {
            if (markersToShow.contains(markerGroup.get(i))) {
                m.setVisible(true);
                Poi poi = (Poi)(m.getTag());
                allPois.add(poi);
            } else {
                m.setVisible(false);
            }
            i++;
        }
        poiListAdapter.setFullList(allPois);
        poiListAdapter.submitList(allPois);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        LatLng latLng = new LatLng(mapComponent.getLatitude(), mapComponent.getLongitude());
        // getMapType is passed straight to the map, so it must hold one of GoogleMap's MAP_TYPE
        // values.
        googleMap.setMapType(mapComponent.getMapType());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapComponent.getZoomLevel()));

        googleMap.setOnInfoWindowClickListener(this);
        addPins();

        // Get Location
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A granted permission triggers a location request. The answer comes back as a
            // LocationUpdateEvent, which fills in the POI distances.
            application.getEventBus().post(new RequestLocationEvent());
            if (mapComponent.isShowUserLocation()) {
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(),
                    "Um den aktuellen Standort in der Karte anzuzeigen bzw. die Distanz zu dem POIs zu berechnen, wird Zugriff auf diesen benötigt",
                    MainActivity4.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    /**
     * Neuer Standort. Jetzt Distanzen berechnen
     * @param locationUpdateEvent
     */
    public void onEventMainThread(LocationUpdateEvent locationUpdateEvent) {
        // Distances come out in metres over the sphere. For example, a POI 1500 m away is later
        // shown as 1.5 km.
        currentHomePosition = new LatLng(locationUpdateEvent.location.getLatitude(),
                locationUpdateEvent.location.getLongitude());

        // Every POI of the component gets a distance, including those hidden by the legend.
        for (Poi poi : mapComponent.getPois()) {
            double d = SphericalUtil.computeDistanceBetween(currentHomePosition,poi.getLatLng());
            poi.setDistance(d);
        }


        // a new list, as the adapter ignores the one it already shows
        poiListAdapter.submitList(new ArrayList<>(mapComponent.getPois()));
    }

    /**
     * The list component an internal link of a POI asked for: open the linked entry.
     */
    public void onEventMainThread(ListComponent list) {
        // Each entry's id is compared with the remembered one. On a match the id is cleared, so a
        // later ListComponent event opens nothing, and the entry is handed to ListDetailActivity.
        for (ListEntry entry : list.getEntries()) {
            if (entry.getId().equals(selectedListEntryId)) {
                selectedListEntryId = null;
                Intent intent = new Intent(getActivity(), ListDetailActivity.class);
                intent.putExtra("listEntry", entry);
                startActivity(intent);
            }
        }
    }

    /**
     * Hier werden die PIN schön farblich kodiert auf die Karte geklebt.
     */
    void addPins() {
        int res = R.drawable.pin_red;
        for (Poi poi : mapComponent.getPois()) {
            String colorIndex;
            // A positive markerRes means this POI has been through here before. The loop below
            // overwrites getMarker with the map marker id, so on later passes the key must come
            // from getMarkerKey.
            if (poi.getMarkerRes() > 0) {
                // Für performance.
                res = poi.getMarkerRes();
                colorIndex = poi.getMarkerKey();
            } else {
                // markers_used:
                res = application.getResources().getIdentifier("pin" + poi.getMarker(), "drawable", application.getPackageName());
                if (res == 0) {
                    // a key without its own pin drawable gets the red pin
                    res = R.drawable.pin_red;
                }
                // Both the drawable and the key are cached on the POI, because getMarker is
                // replaced further down.
                poi.setMarkerRes(res);
                poi.setMarkerKey(poi.getMarker());
                colorIndex = poi.getMarker();
            }
            double lon = poi.getLongitude();
            double lat = poi.getLatitude();

            poi.setLatLng(new LatLng(lat,lon));

            // The default icon is a mutable ARGB copy of the pin drawable.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), res).copy(Bitmap.Config.ARGB_8888, true);
            // When the POI has marker text, the pin is replaced by a text bubble tinted by its
            // key. For example, the key orange gives #F5A140, while an unknown key stays grey at
            // #CCCCCC.
            if (StringUtils.isNotBlank(poi.getMarkerText())) {
                IconGenerator iconFactory = new IconGenerator(application);
                String color = "#CCCCCC";
                if (colorIndex.equals("green")) {
                    color = "#59B565";
                }
                if (colorIndex.equals("blue")) {
                    color = "#0000FF";
                }
                if (colorIndex.equals("red")) {
                    color = "#FF0000";
                }
                if (colorIndex.equals("purple")) {
                    color = "#7F5AAF";
                }
                if (colorIndex.equals("yellow")) {
                    color = "#E0D977";
                }
                if (colorIndex.equals("orange")) {
                    color = "#F5A140";
                }
                if (colorIndex.equals("white")) {
                    color = "#D1D6E0";
                }
                if (colorIndex.equals("magenta")) {
                    color = "#C94876";
                }

                iconFactory.setColor(Color.parseColor(color));
                iconFactory.setTextAppearance(R.style.MapMarkerText);
                icon = iconFactory.makeIcon(poi.getMarkerText());

            }
            MarkerOptions mo = new MarkerOptions();
            mo.position(poi.getLatLng());
            mo.title(poi.getTitle());
            mo.icon(BitmapDescriptorFactory.fromBitmap(icon));
            mo.snippet(poi.getSubtitle());
            // The marker is added to markers and its key to markerGroup in the same step, which
            // keeps the two lists aligned by index.
            Marker marker = googleMap.addMarker(mo);
            markers.add(marker);
            // The tag carries the POI so that the legend handler can rebuild the list from the
            // visible markers.
            marker.setTag(poi);
            markerGroup.add(poi.getMarkerKey());
            // From here on, getMarker holds the map marker id. onInfoWindowClick looks this id up,
            // and the list diff compares it.
            poi.setMarker(marker.getId());
            if (poi.isSelected()) {
                marker.showInfoWindow();
            }
        }

        // The list is filled only after every pin exists. submitList sorts the component's own POI
        // list in place.
        poiListAdapter.setFullList(mapComponent.getPois());
        poiListAdapter.submitList(mapComponent.getPois());
    }

    private void executePoiAction(Poi hit) {
        application.setActivityStarted(true);
        if (StringUtils.isNotBlank(hit.getInternallink_component()) && StringUtils.isNotBlank(hit.getInternallink_id())) {
            // Es ist eine listComponent mit expliziter id
            application.getEventBus().post(new LoadComponentEvent(ListComponent.class, hit.getInternallink_component(), false));
            selectedListEntryId = hit.getInternallink_id();
              getActivity().setProgressBarIndeterminateVisibility(true);
        } else if (StringUtils.isBlank(hit.getLink())) {
             // Without a link, the maps app is asked to search for the POI's coordinates, labelled
             // with its title.
             Uri gmmIntentUri = Uri.parse("geo:0:0?q="+hit.getLatitude()+","+hit.getLongitude()+"("+hit.getTitle()+")");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // setPackage restricts the intent to the Google Maps app.
            mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
        } else  if (hit.getLink().startsWith("ext://")) {
            application.setActivityStarted(true);
            String extLink = StringUtils.removeStart(hit.getLink(), "ext://");
            if (StringUtils.isEmpty(extLink)) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(extLink));
            getActivity().startActivity(i);
        } else {
            // Any other link is shown in MapLinkActivity with the POI title as its heading.
            Intent intent = new Intent(getActivity(), MapLinkActivity.class);
            // No contextId is passed, so no context cookie is sent.
            intent.putExtra(MapLinkActivity.PARAM_LINK, hit.getLink());
            intent.putExtra(MapLinkActivity.PARAM_TITLE, hit.getTitle());
            startActivityForResult(intent, 0);
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Poi ermitteln
        Poi hit = null;
        // Linear search by marker id. A marker with no matching POI does nothing.
        for (Poi p : mapComponent.getPois()) {
            if (marker.getId().equals(p.getMarker())) {
                hit = p;
                break;
            }
        }
        if (hit != null) {
            executePoiAction(hit);
        }

    }
}
