/*
 * ArrayAdapter's own storage is bypassed: addAll, getCount and getItem all work on the private
 * entries list, so only addAll and resetEntries change what the list shows, and calling
 * notifyDataSetChanged is left to the caller. Each row is filled from one coupon, and its image is
 * loaded through the application's image loader.
 */
package de.lorvenix.gba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaDateFormatter;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;

/**
 * Coupon rows: image, title, description and state. Keeps its own entries list, as
 * ListEntryAdapter does.
 */
public class CouponEntryAdapter extends ArrayAdapter<Coupon> {

    /**
     * The field is initialized before the constructor body runs, so the addAll call there can fill
     * it.
     */
    private final List<Coupon> entries = new ArrayList<>();
    private final int resource;
    private final GbaApplication appContext;

    public CouponEntryAdapter(Context context, int resource, int textViewResourceId, List<Coupon> objects) {
        super(context, resource, textViewResourceId, objects);
        this.resource = resource;
        appContext = (GbaApplication) context.getApplicationContext();
        // The list goes to both the base class and entries, but rows are read from entries only.
        addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the row layout given to the constructor is inflated.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Coupon coupon = getItem(position);
        ((TextView) row.findViewById(R.id.coupon_entry_title)).setText(coupon.getTitle());
        ((TextView) row.findViewById(R.id.coupon_entry_detail)).setText(coupon.getDescription());
        ((TextView) row.findViewById(R.id.coupon_entry_status)).setText(statusText(coupon));
        appContext.getImageLoader().load((ImageView) row.findViewById(R.id.coupon_entry_image), coupon.getImageURL(), false);
        return row;
    }

    /**
     * The first matching case wins. A used coupon with a date gives "eingelöst am" plus the date,
     * and expired gives "abgelaufen". Active gives "gültig bis" plus the expiry date, or just
     * "gültig" when there is no expiry date. Anything else, including a used coupon without a
     * date, gives an empty text.
     */
    private String statusText(Coupon coupon) {
        if (coupon.getStatus() == CouponStatus.used && coupon.getUsedDate() != null)
            return "eingelöst am " + GbaDateFormatter.getDisplayDateTimeFormatter().format(coupon.getUsedDate());
        if (coupon.getStatus() == CouponStatus.expired)
            return "abgelaufen";
        if (coupon.getStatus() == CouponStatus.active && coupon.getExpireDate() != null)
            return "gültig bis " + GbaDateFormatter.getDisplayDateTimeFormatter().format(coupon.getExpireDate());
        return coupon.getStatus() == CouponStatus.active ? "gültig" : "";
    }

    @Override
    public void addAll(Collection<? extends Coupon> collection) {
        entries.addAll(collection);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Coupon getItem(int position) {
        return entries.get(position);
    }

    public void resetEntries() {
        entries.clear();
    }
}
