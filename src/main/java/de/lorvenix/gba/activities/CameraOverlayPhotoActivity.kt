/*
 * Shows a camera preview under a toolbar tinted with the app's header color, and closes once one
 * photo has been saved. onCreate wires everything up: it styles the toolbar, binds the camera to
 * the activity lifecycle, maps gestures, and registers a listener whose save callback ends the
 * activity.
 */
package de.lorvenix.gba.activities

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Grid
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import de.lorvenix.R
import de.lorvenix.gba.GbaApplication
import de.lorvenix.gba.utils.CameraHelper
import de.lorvenix.gba.utils.MediaScanEvent
import de.lorvenix.gba.utils.StringUtils

class CameraOverlayPhotoActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other use; it supplies the header color and the event bus used
     * after a photo is saved.
     */
    lateinit var application: GbaApplication
    lateinit var cameraView: CameraView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_overlay_layout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        application = applicationContext as GbaApplication
        // A non-blank header color string takes precedence over the app's default color;
        // Color.parseColor throws IllegalArgumentException if the string is not a color it
        // recognizes.
        val color = if (StringUtils.isNotBlank(application.appColorDTO.aos_headerBgColor)) {
            Color.parseColor(application.appColorDTO.aos_headerBgColor)
        } else {
            application.appColor
        }
        toolbar.setBackgroundColor(color)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        cameraView = findViewById(R.id.overlay_surface)
        // Binding to this lifecycle makes the camera open and close with the activity, so no
        // explicit start or stop calls are made here.
        cameraView.setLifecycleOwner(this)
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM)// Pinch for (de)zoom
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)// Tap for auto-focus
        // A long tap is the only way a photo is taken in this code; there is no capture button
        // wired up.
        cameraView.mapGesture(Gesture.LONG_TAP, GestureAction.TAKE_PICTURE)
        cameraView.grid = Grid.DRAW_3X3
        cameraView.audio = Audio.OFF
        // The picture taken goes to the public pictures, then the page is shown again.
        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // The save runs asynchronously; if writing fails the callback receives null, no
                // media scan is requested, and the activity still finishes.
                result.toFile(CameraHelper.createImageFile("overlay")) { file ->
                    if (file != null) application.eventBus.post(MediaScanEvent(file))
                    finish()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            // Up navigation closes the activity; super is still called afterwards and its result
            // is returned.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }


}
