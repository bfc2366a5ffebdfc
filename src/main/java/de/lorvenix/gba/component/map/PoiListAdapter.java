/*
 * Shows POIs as rows with a marker icon, a title and a distance, and passes taps on the icon and
 * the title to an ItemClickListener. Every submitted list is first sorted in place, by distance
 * when its first POI has one and by title otherwise. A text filter searches the list stored by
 * setFullList by title and subtitle, and the matches are submitted and sorted the same way.
 */
package de.lorvenix.gba.component.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.lorvenix.R;
import de.lorvenix.portal.dto.Poi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiListAdapter extends ListAdapter<Poi, PoiListAdapter.MyViewHolder> implements Filterable {
    private ItemClickListener myListener;
    private List<Poi> fullList;
    /**
     * Allows at most two fraction digits in the kilometre value.
     */
    private final DecimalFormat df = new DecimalFormat();
    private Filter myFilter;
    PoiListAdapter(DiffUtil.ItemCallback<Poi> diffutil, ItemClickListener listener) {
        super(diffutil);
        df.setMaximumFractionDigits(2);

        myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Poi> filteredList = new ArrayList<>();

                // A null or empty query returns the whole full list.
                if (constraint == null || constraint.length() == 0) {

                    filteredList.addAll(fullList);

                } else {

                    // Case-insensitive substring match on the trimmed, lowercased query. For
                    // example, " Park" matches the title "Stadtpark".
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (Poi item : fullList) {
                        boolean titleMatch = item.getTitle() != null && item.getTitle().toLowerCase().contains(filterPattern);
                        boolean subtitleMatch = item.getSubtitle() != null && item.getSubtitle().toLowerCase().contains(filterPattern);
                        if (titleMatch || subtitleMatch) {
                            filteredList.add(item);
                        }
                    }
                }

                FilterResults results = new FilterResults();

                results.values = filteredList;

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Goes through the overridden submitList, so the matches are sorted as well.
                submitList((List<Poi>) filterResults.values);
            }
        };

        myListener = listener;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters of the row's root view are not
        // applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_list_item_layout, null);
        return new MyViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int index) {
        holder.bind(getItem(index));
    }

    /**
     * nach Entfernung sortieren.
     */
    @Override
    public void submitList(List<Poi> poiList) {
        // Only the first POI is checked for a distance, and the result decides the ordering of the
        // whole list.
        if (poiList != null && poiList.size()>0 && poiList.get(0).getDistance() != null) {
            Collections.sort(poiList, new Comparator<Poi>() {
                @Override
                public int compare(Poi poi1, Poi poi2) {

                    return poi1.getDistance().compareTo(poi2.getDistance());
                }
            });
        } else if (poiList != null) {
            Collections.sort(poiList, new Comparator<Poi>() {
                @Override
                public int compare(Poi poi1, Poi poi2) {

                    return poi1.getTitle().compareTo(poi2.getTitle());
                }
            });
        }
        // ListAdapter diffs the new list against the previous one using the DiffUtil callback
        // passed to the constructor.
        super.submitList(poiList);
    }

    public void setFullList(List<Poi> fullPoiList) {
        // Stores a copy, so later in-place sorts of submitted lists do not change the filter's
        // base list.
        fullList = new ArrayList<>(fullPoiList);
    }

    @Override
    public Filter getFilter() {
        return myFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;
        private TextView dist;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.poi_title);
            image = (ImageView) itemView.findViewById(R.id.poi_icon);
            dist = (TextView) itemView.findViewById(R.id.poi_dist);
        }

        void bind(final Poi poi) {
            title.setText(poi.getTitle());
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    myListener.onTextClicked(poi);
                }
            });
            // markerRes is set in addPins, so each row shows the pin drawable chosen for that
            // POI's map marker.
            image.setImageResource(poi.getMarkerRes());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myListener.onMarkerClicked(poi);
                }
            });
            if (poi.getDistance() != null) {
                // Converts metres to kilometres. For example, 2345.678 m shows as 2.35 km in the
                // default locale's number format.
                double dist = poi.getDistance() / 1000d;
                this.dist.setText(df.format(dist) + " km");
            } else {
                this.dist.setText("");
            }

        }
    }

    /**
     * Callbacks for taps on a row's icon and title, each receiving that row's POI.
     */
    interface ItemClickListener {
        void onMarkerClicked(Poi tag);

        void onTextClicked(Poi hit);
    }

}
