/*
 * Loads an image-navigation component from the portal by componentRef and shows its images in a
 * grid; tapping an image follows its link. The loaded body is posted to the event bus and comes
 * back through onEventMainThread(ImageNavigation), which stores it and builds the background, the
 * grid layout, the spacing and the adapter. That handler uses frameLayout and recyclerView, so
 * onViewCreated must have run before the event is delivered. The adapter and the view holders read
 * the same component: the adapter for binding and the holders for click targets.
 */
package de.lorvenix.gba.component;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.ImageNavigation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageNavigationFragment extends GbaFragment {

    /**
     * The root layout and its left padding are captured in onViewCreated; that padding is reused
     * as the spacing between grid items.
     */
    FrameLayout frameLayout;
    int padding;

    RecyclerView recyclerView;

    /**
     * Set by the event handler; view-holder clicks look up their images in it.
     */
    ImageNavigation component;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception thrown while building or enqueueing the call is only logged, and the grid
        // stays empty.
        try {
            Tellavio.getTellavioAPI().loadImageNavigationComponent(componentRef).enqueue(new Callback<ImageNavigation>() {
                @Override
                public void onResponse(Call<ImageNavigation> call, Response<ImageNavigation> response) {
                    // error responses carry no body
                    if (response.body() != null)
                        application.getEventBus().post(response.body());
                }

                @Override
                public void onFailure(Call<ImageNavigation> call, Throwable t) {
                    // ignored
                }
            });
        } catch (Throwable e) {
            Log.e(ImageNavigationFragment.class.getSimpleName(), "problem loading data", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_navigation, container, false);
        application.getEventBus().post(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) view;
        padding = frameLayout.getPaddingLeft();
        recyclerView = (RecyclerView) view.findViewById(R.id.imageNavigationView);
    }

    public void onEventMainThread(ImageNavigation component) {
        this.component = component;
        // A blank color keeps the layout's own background; parseColor accepts values such as
        // "#1E88E5" or "#801E88E5" and throws IllegalArgumentException on an unknown format.
        if (StringUtils.isNotBlank(component.getBackgroundColor())) {
            frameLayout.setBackgroundColor(Color.parseColor(component.getBackgroundColor()));
        }
        // cells is the column count; for example, 3 cells and 7 images give rows of 3, 3 and 1.
        // GridLayoutManager rejects a span count below 1.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), component.getCells());
        recyclerView.addItemDecoration(new ImageNavigationItemDecorator(padding));
        recyclerView.setLayoutManager(manager);
        ImageNavigationRecycleViewAdapter adapter = new ImageNavigationRecycleViewAdapter(application, component);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    /**
     * Gives each item left, right and bottom space but no top space; with a space of 8px,
     * neighbouring columns are 16px apart and rows are 8px apart.
     */
    public static class ImageNavigationItemDecorator extends RecyclerView.ItemDecoration {

        private int space;

        public ImageNavigationItemDecorator(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Item count and binding both come from component.getImages(), so position i maps directly to
     * the i-th image.
     */
    public class ImageNavigationRecycleViewAdapter extends RecyclerView.Adapter<ImageNavigationViewHolder> {

        private ImageNavigation component;
        private GbaApplication context;

        public ImageNavigationRecycleViewAdapter(GbaApplication context, ImageNavigation component) {
            this.context = context;
            this.component = component;
        }


        @Override
        public ImageNavigationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_navigation_element, null);
            return new ImageNavigationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageNavigationViewHolder holder, int i) {
            String image = component.getImages().get(i).getImageUrl();
            context.getImageLoader().load(holder.image, image, false);
        }

        @Override
        public int getItemCount() {
            return component.getImages().size();
        }
    }

    /**
     * Declared as an inner class so that onClick can use the fragment's component, application and
     * activity.
     */
    public class ImageNavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;

        public ImageNavigationViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.navigation_item_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes the same image list that was used for binding.
            ImageData imageData = component.getImages().get(getAdapterPosition());
            // Links the special handler accepts take priority and are passed the image title;
            // other non-empty links open through ACTION_VIEW, and an empty or null link does
            // nothing.
            if (SpecialUrlHandler.canHandle(imageData.getLink())) {
                SpecialUrlHandler.handle(imageData.getLink(), imageData.getTitle(), getActivity(), null);
            } else if (StringUtils.isNotEmpty(imageData.getLink())) {
                application.setActivityStarted(true);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageData.getLink()));
                getActivity().startActivity(i);
            }
        }
    }
}
