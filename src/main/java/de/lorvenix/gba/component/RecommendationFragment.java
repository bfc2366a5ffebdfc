/*
 * Shows one recommendation component loaded by componentRef and lets the user share its text
 * together with the app icon image. The loaded component is cached in the "recommendation" Paper
 * book and posted on the event bus, and onEventMainThread then applies the background image,
 * background color and share button. Sharing writes the icon to a PNG under the files directory
 * and passes it to other apps through a FileProvider URI.
 */
package de.lorvenix.gba.component;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.RecommendationComponent;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendationFragment extends GbaFragment implements View.OnClickListener {
    /**
     * Set from the HTTP response and again from the bus event; executeShare reads its share text.
     */
    private RecommendationComponent recommendation;
    FloatingActionButton shareButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The global progress indicator stays on until one of the two callbacks turns it off.
        application.showGlobalProgress(true);

        Call<RecommendationComponent> call = Tellavio.getTellavioAPI().loadRecommendationComponent(componentRef);
        call.enqueue(new Callback<RecommendationComponent>() {
            @Override
            public void onResponse(Call<RecommendationComponent> call, @NonNull Response<RecommendationComponent> response) {
                application.showGlobalProgress(false);
                recommendation = response.body();
                // error responses carry no body
                if (recommendation == null)
                    return;

                // Cached under componentRef in the "recommendation" book.
                Book recoBook = Paper.book("recommendation");
                // Writing under the same key replaces any earlier cached copy for this component.
                recoBook.write(componentRef, recommendation);

                // Rendering happens in onEventMainThread.
                application.getEventBus().post(recommendation);
            }

            @Override
            public void onFailure(Call<RecommendationComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });

    }

    /**
     * Reads views through getView, so it relies on the fragment's view existing when the event
     * arrives.
     */
    public void onEventMainThread(final RecommendationComponent result) {
        recommendation = result;
        if(recommendation == null) return;
        // A blank URL leaves the background image untouched.
        if(StringUtils.isNotBlank(recommendation.getBackgroundImageURL())) {
            ImageView iv = (ImageView) getView().findViewById(R.id.recommend_background);
            application.getImageLoader().load(iv, recommendation.getBackgroundImageURL(), false);
        }


        // If the color string cannot be parsed the view keeps its default background.
        if(StringUtils.isNotBlank(recommendation.getBackgroundColor())) {
            try {
                int color = Color.parseColor(recommendation.getBackgroundColor());
                getView().setBackgroundColor(color);
            } catch (Throwable e) {
                // ignore color parsing error
            }
        }


        shareButton = (FloatingActionButton) getView().findViewById(R.id.share_button);
        // The share button gets a fixed tint regardless of the recommendation, and its listener is
        // set only here, so sharing is impossible before a recommendation has been shown.
        String colorCode = "#4BC557";
        int color = Color.parseColor(colorCode);
        ColorStateList csl = ColorStateList.valueOf(color);
        shareButton.setBackgroundTintList(csl);
        shareButton.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommendation, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested again on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void executeShare() {

        try {
            // The icon is looked up by name at runtime; any failure from this lookup through
            // starting the chooser ends in the catch, is logged, and nothing is shared.
            int resID = getResources().getIdentifier("appicon", "drawable",
                    application.getPackageName());
            Bitmap bitmapAppIcon = BitmapFactory.decodeResource(getResources(), resID);


            File f = new File(application.getFilesDir(), "images");
            // make sure the directory exists
            FileUtils.forceMkdir(f);

            // A timestamped name gives each share its own file.
            File imgFile = new File(f, System.currentTimeMillis()+".png");
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmapAppIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is closed before the URI is handed out so the receiving app reads a
            // complete file.
            fos.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_TEXT, recommendation.getShareText());
            // The read grant lets the receiving app open the FileProvider URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is built as the package name plus ".fileprovider".
            shareIntent.putExtra(Intent.EXTRA_STREAM,  FileProvider.getUriForFile(getActivity(), application.getPackageName()+".fileprovider", imgFile));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.aos_share_chooser_label)));
        }
        catch (Exception ex) {
            Log.e(RecommendationFragment.class.getSimpleName(), "icon export problem", ex);
        }
    }



    @Override
    public void onClick(View view) {
        // Only the share button triggers sharing; other views are ignored.
        if(view.getId() ==  R.id.share_button) {
            executeShare();
        }
    }

}
