/*
 * Feeds a RecyclerView-based pager with one page per ImageItem in the given list. Each page
 * inflates the slider item layout and loads its image with Glide. When the item has no local file,
 * the page shows a bundled placeholder drawable instead.
 */
package de.lorvenix.gba.component.imageupload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.lorvenix.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.SliderViewHolder> {

    /**
     * The list is kept by reference, so changes to the caller's list appear only once the adapter
     * is notified.
     */
    private List<ImageItem> imageItems;

    public ImagePagerAdapter(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SliderViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.multi_image_upload_slider_item, parent, false
            )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ImagePagerAdapter.SliderViewHolder holder, int position) {
        // Pages map one-to-one to list indices, so position 2 shows the third item.
        holder.setImage(imageItems.get(position));
    }

    @Override
    public int getItemCount() {
        return imageItems.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.image);
        }

        void setImage(ImageItem image) {
            // A null file means no image was chosen, so Glide loads the placeholder resource
            // instead of a file.
            if(image.getLocalImageFile() == null) {
                Glide.with(imageView.getContext())
                    .load(R.drawable.placeholder3)
                    .into(imageView);
            }  else {
                Glide.with(imageView.getContext())
                    .load(image.getLocalImageFile())
                    .into(imageView);
            }
        }
    }
}
