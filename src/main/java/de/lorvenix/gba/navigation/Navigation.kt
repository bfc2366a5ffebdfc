/*
 * Extension functions on MainActivity4 that turn server-side component references into navigation
 * entries and handle iBeacon setup. createNavigationItemFromComponentRef chooses the fragment
 * class for each component type, using reflection for types whose classes are looked up by name.
 * startBeaconMonitoring fetches the app's beacons, rewrites the cached beacon config and publishes
 * it on the event bus. verifyBluetooth checks beacon availability and, when it is missing, shows a
 * dialog and reports false.
 */
package de.lorvenix.gba.navigation

import android.app.AlertDialog
import android.util.Log
import de.tellavio.component.member.UserProfileFragment
import de.lorvenix.R
import de.lorvenix.de.tellavio.api.chat.Tellavio
import de.lorvenix.gba.component.ApplicationFrameFragment
import de.lorvenix.gba.component.ImageNavigationFragment
import de.lorvenix.gba.component.ListFragment
import de.lorvenix.gba.component.PushHistoryFragment
import de.lorvenix.gba.component.RecommendationFragment
import de.lorvenix.gba.component.TextFragment
import de.lorvenix.gba.component.bonusbooklet.BonusBookletFragment2
import de.lorvenix.gba.component.bonuscampaign.BonusCampaignFragment2
import de.lorvenix.gba.component.chat.ChatFragment
import de.lorvenix.gba.component.chat.InteractiveListFragment
import de.lorvenix.gba.component.coupons.CouponFragment
import de.lorvenix.gba.component.fileshare.FileShareFragment
import de.lorvenix.gba.component.gallery.GalleryFragment2
import de.lorvenix.gba.component.imageupload.MultiImageUploaderFragment
import de.lorvenix.gba.component.itemtracker.GoogleMapsBasedItemTrackerFragment
import de.lorvenix.gba.component.map.MapFragment2
import de.lorvenix.gba.component.settings.SettingsTabFragment
import de.lorvenix.gba.component.sportausweis.DSAMainFragment
import de.lorvenix.gba.component.twoshot.TwoShotImageFragment
import de.lorvenix.gba.component.wifi.WifiConnectFragment
import de.lorvenix.gba.component.wikitude.WikitudeARViewerPlaceHolder
import de.lorvenix.portal.dto.Beacon
import de.lorvenix.portal.dto.Beacons
import de.lorvenix.portal.dto.component.ComponentReference
import de.lorvenix.portal.dto.component.ComponentType
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds one navigation item with the info drawable as its default icon, and a title that falls
 * back to the component name when it is null. Types are matched by a chain of equality checks; a
 * type that matches no branch yields an item on which setFragmentClazz is never called.
 * currentOrderPos is passed through unchanged as the item's position.
 */
fun MainActivity4.createNavigationItemFromComponentRef(comp: ComponentReference, currentOrderPos: Int): NavigationItem {

    val defaultIcon = resources.getDrawable(R.drawable.info)
    val item = NavigationItem(componentRefMappings[comp.name], comp.name, defaultIcon, comp.iconSet, comp.icon,
            if (comp.title != null) comp.title else comp.name, currentOrderPos)
    item.state = comp.state
    if (comp.type == ComponentType.TextImage) {
        item.setFragmentClazz(TextFragment::class.java)
    } else if (comp.type == ComponentType.List) {
        item.setFragmentClazz(ListFragment::class.java)
    } else if (comp.type == ComponentType.Gallery) {
        item.setFragmentClazz(GalleryFragment2::class.java)
    } else if (comp.type == ComponentType.Map) {
        item.setFragmentClazz(MapFragment2::class.java)
    } else if (comp.type == ComponentType.Recommendation) {
        item.setFragmentClazz(RecommendationFragment::class.java)
    } else if (comp.type == ComponentType.Coupons) {
        item.setFragmentClazz(CouponFragment::class.java)
    } else if (comp.type == ComponentType.Help) {
        item.setFragmentClazz(SettingsTabFragment::class.java)
    } else if (comp.type == ComponentType.Booklet) {
        item.setFragmentClazz(BonusBookletFragment2::class.java)
    } else if (comp.type == ComponentType.ResourceUpload) {
        item.setFragmentClazz(MultiImageUploaderFragment::class.java)
    } else if (comp.type == ComponentType.PushHistory) {
        item.setFragmentClazz(PushHistoryFragment::class.java)
    } else if (comp.type == ComponentType.BonusCampaign) {
        item.setFragmentClazz(BonusCampaignFragment2::class.java)
    } else if (comp.type == ComponentType.ImageNavigation) {
        item.setFragmentClazz(ImageNavigationFragment::class.java)
    } else if (comp.type == ComponentType.InteractiveList) {
        item.setFragmentClazz(InteractiveListFragment::class.java)
    } else if (comp.type == ComponentType.Chat) {
        item.setFragmentClazz(ChatFragment::class.java)
    } else if (comp.type == ComponentType.ItemTracker) {
        item.setFragmentClazz(GoogleMapsBasedItemTrackerFragment::class.java)
    } else if (comp.type == ComponentType.TwoShotImageProvider) {
        item.setFragmentClazz(TwoShotImageFragment::class.java)
    } else if (comp.type == ComponentType.DSAWS_IDCard) {
        item.setFragmentClazz(DSAMainFragment::class.java)
    } else if (comp.type == ComponentType.Profile) {
        item.setFragmentClazz(UserProfileFragment::class.java)
    } else if (comp.type == ComponentType.Application) {
        item.setFragmentClazz(ApplicationFrameFragment::class.java)
    } else if (comp.type == ComponentType.FileShare) {
            item.setFragmentClazz(FileShareFragment::class.java)
    } else if (comp.type == ComponentType.BlueCode) {
        // Referenced by name only, so the class is resolved at run time rather than imported.
        item.setFragmentClazz(Class.forName("de.lorvenix.gba.component.bluecode.BlueCodeFragment"))
    } else if (comp.type == ComponentType.Wikitude_AR) {
        // If the Wikitude fragment class is absent at run time, a placeholder fragment is used
        // instead, so the item still has a fragment to open.
        try {
            item.setFragmentClazz(Class.forName("de.lorvenix.gba.component.wikitude.WikitudeARViewerFragment"))
        } catch (e: ClassNotFoundException) {
            item.setFragmentClazz(WikitudeARViewerPlaceHolder::class.java)
        }
    } else if (comp.type == ComponentType.WIFIConnect) {
        item.setFragmentClazz(WifiConnectFragment::class.java)
    } else if (comp.type == ComponentType.Custom) {
        // The class name is the app's package name plus the component name; for example, package
        // a.b and name Promo give a.b.Promo. If no such class exists, only an error is logged and
        // no fragment class is set on this item.
        val customFragmentClass = appContext.packageName + "." + comp.name
        try {
            item.setFragmentClazz(Class.forName(customFragmentClass))
        } catch (e: ClassNotFoundException) {
            Log.e("MainActivity", "could not instanciate custom component '" + comp.name + "'")
        }

    }
    return item
}


fun MainActivity4.startBeaconMonitoring() {
    // Asynchronous: this returns at once, and the cached beacon config is updated later in
    // onResponse.
    Tellavio.getTellavioAPI().loadBeacons(appContext.appId).enqueue(object : Callback<Array<Beacon>> {
        override fun onResponse(call: Call<Array<Beacon>>, response: Response<Array<Beacon>>) {
            // A null body returns here, before anything is written, so the stored config stays
            // as it was.
            val beaconList = response.body()?.asList() ?: return
            // The stored Beacons object is reused, or a fresh one if none is cached; both maps are
            // cleared so that beacons the server no longer returns are dropped.
            val beacons = Paper.book("beacons").read("config", Beacons())
            beacons.map.clear()
            beacons.extId2intIdMap.clear()
            for (b in beaconList) {
                // External ids join the upper-cased UUID, major and minor with slashes; UUID abc,
                // major 1 and minor 2 give ABC/1/2. That id maps to the internal id, which in turn
                // keys the beacon itself in the second map.
                val extId = (b?.uuid?.toUpperCase() + "/" + b?.majorVersion + "/" + b?.minorVersion)
                beacons.extId2intIdMap[extId] = b?.id
                beacons.map[b?.id] = b
            }
            // The config is written even for an empty list, which leaves the cache empty; only a
            // non-empty list is posted on the event bus.
            Paper.book("beacons").write("config", beacons)
            if (beaconList.size > 0) {
                appContext.eventBus.post(beacons)
            }
        }

        // A failed request changes nothing: the cached config stays as it was and nothing is
        // posted.
        override fun onFailure(call: Call<Array<Beacon>>, t: Throwable) {

        }
    })
}

/**
 * Returns true only when the beacon manager's availability check does not return false. Otherwise,
 * or if that check throws a RuntimeException, it shows a dialog with a single OK button and
 * returns false.
 */
fun MainActivity4.verifyBluetooth(): Boolean {

    try {
        // return if Bluetooth is enabled
        if (appContext.beaconManager.checkAvailability() == false) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Bluetooth ist nicht eingeschaltet")
            builder.setIcon(R.drawable.outline_bluetooth_black_48)
            builder.setMessage("Bitte aktivieren Sie Bluetooth in den Einstellungen und Starten Sie die App neu, wenn Sie die iBeacon Funktionalität nutzen möchten.")
            builder.setPositiveButton(android.R.string.ok, null)
            builder.show()
            return false
        } else {
            return true
        }
    } catch (e: RuntimeException) {
        // A RuntimeException from the availability check leads to a different dialog, one about
        // Bluetooth LE support rather than about Bluetooth being switched off.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Bluetooth LE nich verfügbar")
        builder.setMessage("Dieses Gerät unterstützt keine Bluetooth LE Funktionen")
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
        return false
    }

}
