/*
 * Shows the current project's splash image, or its app id when no splash URL is set, and lets the
 * user reload the project metadata or ask to switch to that app. Creating the view and pressing
 * reload both show the activity's progress spinner and post a LoadComponentEvent for
 * ProjectMetadata on the event bus. The answer arrives in onEventMainThread, which hides the
 * spinner, keeps the metadata and starts the image load with this fragment as listener. A loaded
 * image is stored PNG-encoded in the Paper "splash" book. The switch button posts an
 * AppSwitchRequest carrying the stored metadata and the activity.
 */
package de.lorvenix.gba.component;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.tellavio.AppSwitchRequest;
import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.ImageLoader;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ProjectMetadata;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;

public class AppSwitcherFragment extends GbaFragment implements ImageLoader.ImageLoadedListener
{
  /**
   * Last metadata received from the bus; it stays null until the first answer, and while it is
   * null switchApp does nothing.
   */
  private ProjectMetadata metadata;
  private ImageView currentSplash;
  private TextView appLabel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v= inflater.inflate(R.layout.appswitcher, container, false);

    currentSplash = (ImageView) v.findViewById(R.id.appswitcher_background);
    appLabel = (TextView) v.findViewById(R.id.appswitcher_applabel);

    FloatingActionButton reloadButton = (FloatingActionButton) v.findViewById(R.id.reload_app_button);
    // Both buttons take the application's color as their background tint.
    reloadButton.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));
    reloadButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        refresh();
      }
    });

    FloatingActionButton switchButton = (FloatingActionButton) v.findViewById(R.id.switch_app_button);
    switchButton.setBackgroundTintList(ColorStateList.valueOf(application.getAppColor()));
    
    switchButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switchApp();
      }
    });

    // The first load is started here, so metadata is requested again whenever the view is
    // recreated.
    refresh();
    return v;
  }

  private void refresh()
  {
    // The spinner shown here is switched off again in onEventMainThread once the metadata arrives.
    getActivity().setProgressBarIndeterminateVisibility(true);
    application.getEventBus().post(new LoadComponentEvent(ProjectMetadata.class));
  }

  private void switchApp()
  {
    if (metadata == null){
      return;
    }
    
    // The activity is cast to GbaMainActivity, so a host activity that does not implement it
    // throws ClassCastException here.
    application.getEventBus().post(new AppSwitchRequest(metadata, (GbaMainActivity) getActivity()));
  }

  @Override
  public void onImageLoaded(BitmapDrawable bitmap, ImageView currentSplash)
  {
    // persist the loaded splash image for the current project
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 has no effect on the output.
    bitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
    byte[] byteArray = stream.toByteArray();
    
    
    // Stored in the "splash" book under the app id, the group id the switched app starts with, so
    // a later image for the same app replaces the entry.
    Paper.book("splash").write(metadata.getAppId(), byteArray);

  }

  public void onEventMainThread(ProjectMetadata result){
    // The event can arrive after the fragment has left its activity, so the spinner is only
    // touched while an activity is attached.
    if (getActivity() != null) {
      getActivity().setProgressBarIndeterminateVisibility(false);
    }
    
    metadata = result;

    Cache.clear();

    // A blank URL hides the image with INVISIBLE rather than GONE, so the view keeps its space in
    // the layout while the label shows the app id.
    if (StringUtils.isNotBlank(result.getAos_splasscreenicon_url())){
      currentSplash.setVisibility(View.VISIBLE);
      application.getImageLoader().loadWithListener(currentSplash, result.getAos_splasscreenicon_url(), true, this);
    }else{
      appLabel.setText(result.getAppId());
      currentSplash.setVisibility(View.INVISIBLE);
    }
  }
  

  @Override
  public void onResume()
  {
    super.onResume();
    // Portrait is requested on every resume, including after returning from another screen.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
}
