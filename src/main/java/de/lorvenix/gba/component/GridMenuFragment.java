/*
 * Shows an ImageNavigation component as a staggered grid of images that open links when tapped. On
 * each resume it posts a LoadComponentEvent for ImageNavigation with componentRef.
 * onEventMainThread receives the answer and builds a new adapter over its images. It also sets the
 * column count, an optional background color, and a pressed-state selector in the highlight color
 * or the app color. A tap looks up the ImageData through the adapter: SpecialUrlHandler takes the
 * links it can handle, and any other non-empty link opens with ACTION_VIEW.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.origamilabs.library.views.ScaleImageView;
import com.origamilabs.library.views.StaggeredGridView;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.component.ImageNavigation;

import java.util.HashMap;
import java.util.Map;

public class GridMenuFragment extends GbaFragment
{
    StaggeredGridView gridView;

    @Override
    public void onResume()
    {
        super.onResume();
        // The component is requested on every resume, so returning to this screen rebuilds the
        // grid from a fresh answer.
        application.getEventBus().post(new LoadComponentEvent(ImageNavigation.class, componentRef));
    }

    ///////
    // observe needed response data
    ///////

    private StateListDrawable selector;

    public void onEventMainThread(final ImageNavigation result)
    {
      CustomGridViewAdapter chapterAdapter = new CustomGridViewAdapter(getActivity(), R.id.grid_cell_image, result);
      
      // The component's cell count is used directly as the number of grid columns.
      gridView.setColumnCount(result.getCells());
      gridView.setAdapter(chapterAdapter);
      if (StringUtils.isNotBlank(result.getBackgroundColor())) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        gridView.setBackgroundColor(Color.parseColor(result.getBackgroundColor()));
      }

      // The app color is the highlight unless the component supplies its own highlight color.
      ColorDrawable alphaBuild = new ColorDrawable(application.getAppColor());
      if (StringUtils.isNotBlank(result.getHighlightColor())){
         alphaBuild = new ColorDrawable(Color.parseColor(result.getHighlightColor()));
      }

      selector = new StateListDrawable();
      // A drawable is given only for the pressed-and-enabled state, so cells in any other state
      // show no highlight.
      selector.addState(
              new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
              alphaBuild
      );
      // An alpha of 200 out of 255 keeps the highlight partly transparent over the image.
      selector.setAlpha(200);
      gridView.setSelector(selector);
      
      chapterAdapter.notifyDataSetChanged();
      
    }
    
    //////////
    // adapters
    //////////
    public class CustomGridViewAdapter extends ArrayAdapter<ImageData>
    {
      private Map<Integer, ViewHolder> holderMap = new HashMap<Integer, ViewHolder>();

      private ImageNavigation data;

      public CustomGridViewAdapter(Activity context, int layoutResourceId, ImageNavigation data)
      {
        super(context, layoutResourceId, data.getImages());
        this.data = data;
      }

      public ImageNavigation getData(){
        return data;
      }

      @Override
      public View getView(final int position, View cachedView, ViewGroup parent)
      {
        // A new row is inflated on every call, and the recycled cachedView is not reused.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.menu_grid_row, parent, false);

        final ImageData obj = data.getImages().get(position);
        
            ScaleImageView cellImage = (ScaleImageView) row.findViewById(R.id.grid_cell_image);

            // Glide loads the image asynchronously into the cell.
            Glide.with(getContext())
            .load(obj.getImageUrl()).into(cellImage);

        return row;
      }
    }
    

    //////////
    // viewholder
    //////////
    static class ViewHolder {
        ScaleImageView imageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

      View view = inflater.inflate(R.layout.menu_grid, container, false);

      application.getEventBus().post(this);

      return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
      super.onViewCreated(view, savedInstanceState);



      int margin = getResources().getDimensionPixelSize(R.dimen.margin);
      gridView = (StaggeredGridView) view.findViewById(R.id.navigation_grid);
      // The same dimension serves as the gap between items and as the left and right padding, so
      // the outer edges match the inner gaps.
      gridView.setItemMargin(margin); // set the GridView margin
      gridView.setPadding(margin, 0, margin, 0); // have the margin on the
      // sides as well
      gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener()
      {
        @Override
        public void onItemClick(StaggeredGridView view, View view1, int pos, long id)
        {
          // The tapped item is read from the adapter's ImageNavigation by position, so pos must
          // index its image list.
          ImageData data = ((CustomGridViewAdapter)view.getAdapter()).getData().getImages().get(pos);
          if (SpecialUrlHandler.canHandle(data.getLink())){
            SpecialUrlHandler.handle(data.getLink(), data.getTitle(), getActivity(), null);
          } else if (StringUtils.isNotEmpty(data.getLink())){
            // The application is flagged before the external activity is launched.
            application.setActivityStarted(true);
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data.getLink()));
            getActivity().startActivity(intent);
          }
        }
      });
    }

    @Override
    public int getRequestedOrientation()
    {
      // This screen follows the device sensor, while AppSwitcherFragment locks itself to portrait.
      return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
    
}
