/*
 * Backs a list view of ListEntry rows and builds an alphabetical section index from title initials
 * for fast scrolling. The adapter keeps its own entries list, which getCount, getItem and getView
 * read. addAll appends and rebuilds the index. The filter works on a copy of entries taken on its
 * first request, and writes its matches back into entries before notifying the view. Each row
 * shows a title, a trimmed snippet and an optional image, plus, for entries with both event times,
 * a button that opens a calendar insert for that event.
 */
package de.lorvenix.gba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ListEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListEntryAdapter extends ArrayAdapter<ListEntry> implements SectionIndexer {

    /**
     * Rows the adapter actually shows; getCount and getItem read this list rather than the
     * superclass storage.
     */
    private List<ListEntry> entries = new ArrayList<>();
    private Context myActivity;
    /**
     * Distinct title initials in first-seen order, each in its title's own case; rebuilt by
     * recalcAlphabeticalIndex and handed out by getSections.
     */
    private List<String> alphabeticalIndex = new ArrayList<>();

    /**
     * Hex color string for Color.parseColor, applied to every row before any per-entry color.
     */
    private String defaultRowColor = "#FFFFFF";

    /**
     * Letters a title initial must match, ignoring case, before it can become a section.
     */
    private String[] completeIndex = {
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"
    };
    /**
     * Flagged through setActivityStarted just before a row launches a calendar insert.
     */
    private GbaApplication appContext;
    /**
     * Created lazily in getFilter and reused on every later call.
     */
    private Filter filter;


    public ListEntryAdapter(Context context, int resource, int textViewResourceId, List<ListEntry> objects) {
        super(context, resource, textViewResourceId, objects);
        myActivity = context;
        // Fills entries and the section index through the overridden addAll, while super keeps its
        // own reference to objects.
        addAll(objects);
        // The context's application must be a GbaApplication, or this cast fails.
        appContext = (GbaApplication) context.getApplicationContext();
    }

    public String getDefaultRowColor() {
        return defaultRowColor;
    }

    public void setDefaultRowColor(String defaultRowColor) {
        this.defaultRowColor = defaultRowColor;
    }

    /**
     * Linear, case-sensitive scan for the first title starting with searchedFor. An entry with an
     * empty title ends the scan, and that case and a miss both give entries.size(). For example,
     * titles Apfel, Birne, Clip with B give 1.
     */
    private int getFirstDigitPosition(String searchedFor) {
        for (int i = 0; i < entries.size(); i++) {
            ListEntry listEntry = entries.get(i);
            if (StringUtils.isEmpty(listEntry.getTitle())) {
                return entries.size();
            }
            String entry = listEntry.getTitle();
            if (StringUtils.isNotEmpty(entry) && entry.startsWith(searchedFor)) {
                return i;
            }
        }
        return entries.size();
    }

    @Override
    public void addAll(Collection<? extends ListEntry> collection) {
        entries.addAll(collection);
        recalcAlphabeticalIndex();
    }

    @Override
    public void add(ListEntry object) {
        // Unlike addAll, this appends without rebuilding the section index.
        entries.add(object);
    }

    /**
     * Example: titles Apfel, apple, 7up, Birne give A, a, B; 7up fails the letter check, and a is
     * kept beside A because only the letter check ignores case.
     */
    private void recalcAlphabeticalIndex() {
        alphabeticalIndex.clear();
        for (ListEntry entry : entries) {
            if (StringUtils.isEmpty(entry.getTitle())) {
                continue;
            }
            String firstChar = entry.getTitle().substring(0, 1);
            if (!contains(completeIndex, firstChar)) {
                continue;
            }
            if (alphabeticalIndex.contains(firstChar)) {
                continue;
            }
            alphabeticalIndex.add(firstChar);
        }
    }

    private boolean contains(String[] a, String string) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equalsIgnoreCase(string)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter copies entries once here, so entries added later stay outside its
            // snapshot.
            filter = new ListEntryFilter(entries);
        }
        return filter;
    }

    @Override
    public void clear() {
        // Empties both the shown entries and the superclass storage.
        entries.clear();
        super.clear();
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        ListEntryHolder holder;
        if (currentView == null) {
            // getContext() must be an Activity for this cast to succeed.
            currentView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listcomponent_row, parent, false);
            if (StringUtils.isNotBlank(defaultRowColor)) {
                currentView.setBackgroundColor(Color.parseColor(defaultRowColor));
            }

            ImageView imgIcon = (ImageView) currentView.findViewById(R.id.listcomponent_row_icon);
            TextView txtTitle = (TextView) currentView.findViewById(R.id.listcomponent_row_title);
            TextView txtSnippet = (TextView) currentView.findViewById(R.id.listcomponent_row_detail);
            FloatingActionButton calendarButton = (FloatingActionButton) currentView.findViewById(R.id.listcomponent_row_calendar);

            holder = new ListEntryHolder();
            holder.imgIcon = imgIcon;
            holder.txtTitle = txtTitle;
            holder.txtSnippet = txtSnippet;
            holder.calendarButton = calendarButton;

            // The holder on the tag spares the findViewById lookups when this row is recycled.
            currentView.setTag(holder);
        } else {
            holder = (ListEntryHolder) currentView.getTag();
        }

        final ListEntry entry = getItem(position);

        // Set background for a specific entry
        currentView.setBackgroundColor(Color.parseColor(defaultRowColor));
        // A per-entry color overrides the default that was just reset. Both go through
        // Color.parseColor, which throws on a string it cannot parse.
        if (StringUtils.isNotBlank(entry.getBackgroundColor())) {
            currentView.setBackgroundColor(Color.parseColor(entry.getBackgroundColor()));
        }

        holder.txtTitle.setText(entry.getTitle());
        // cleared for an entry without snippet, so a recycled row does not keep the previous one
        holder.txtSnippet.setText(entry.getSnippet() != null ? entry.getSnippet().trim() : "");
        // Both times are needed. The listener is replaced on each bind, so a recycled button
        // always acts on the entry now shown.
        if (entry.getEventStart() != null && entry.getEventEnd() != null) {
            holder.calendarButton.setVisibility(View.VISIBLE);
            holder.calendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
                    intent.putExtra(CalendarContract.Events.TITLE, entry.getTitle());
                    intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, entry.getEventStart().getTime());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, entry.getEventEnd().getTime());
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, entry.getSnippet());
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, entry.getAddress());
                    appContext.setActivityStarted(true);
                    getContext().startActivity(intent);
                }
            });
        } else {
            holder.calendarButton.setVisibility(View.GONE);
        }
        // The preview URL wins over the full image URL. With neither, the icon is hidden, so a
        // recycled row shows no old picture.
        if (StringUtils.isNotBlank(entry.getPreviewImageUrl())) {
            holder.imgIcon.setVisibility(View.VISIBLE);
            Glide.with(myActivity)
                    .load(entry.getPreviewImageUrl())
                    .into(holder.imgIcon);
        } else if (StringUtils.isNotBlank(entry.getImageUrl())) {
            holder.imgIcon.setVisibility(View.VISIBLE);
            Glide.with(myActivity)
                    .load(entry.getImageUrl())
                    .into(holder.imgIcon);
        } else {
            holder.imgIcon.setVisibility(View.GONE);
        }
        return currentView;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ListEntry getItem(int position) {
        return entries.get(position);
    }

    public void resetEntries() {
        entries.clear();
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections past the end of the index map to entries.size(), one past the last row.
        if (section >= alphabeticalIndex.size()) {
            return entries.size();
        }
        String value = alphabeticalIndex.get(section);
        return getFirstDigitPosition(value);
    }

    @Override
    public int getSectionForPosition(int position) {
        String title = entries.get(position).getTitle();
        if (StringUtils.isEmpty(title)) {
            // Empty titles, and initials missing from the index, fall into the last section.
            return alphabeticalIndex.size() - 1;
        }
        // in the title's own case, as the index keeps it
        String firstChar = title.substring(0, 1);
        int index = alphabeticalIndex.indexOf(firstChar);
        if (index < 0) {
            return alphabeticalIndex.size() - 1;
        }
        return index;
    }

    @Override
    public Object[] getSections() {
        return alphabeticalIndex.toArray();
    }


    /**
     * Caches a row's child views on the row's tag.
     */
    static class ListEntryHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtSnippet;
        FloatingActionButton calendarButton;
    }

    /**
     * Filters a private snapshot of the entries and writes the matches into the adapter's own
     * entries list.
     */
    public class ListEntryFilter extends Filter {
        private List<ListEntry> entries = new ArrayList<>();

        public ListEntryFilter(List<ListEntry> entries) {
            super();
            this.entries.addAll(entries);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<ListEntry> filtered = new ArrayList<>();

            // An empty constraint restores the full snapshot. Otherwise matching is a
            // case-insensitive title prefix, so bi keeps Birne and Bild but not Abi.
            if (StringUtils.isEmpty(constraint.toString())) {
                filtered.addAll(entries);
            } else {
                for (ListEntry entry : entries) {
                    String title = entry.getTitle();
                    if (title != null) {
                        title = title.toLowerCase();
                    }
                    if (StringUtils.startsWith(title, constraint.toString().toLowerCase())) {
                        filtered.add(entry);
                    }
                }
            }

            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // clear() empties both adapter lists, and the matches then go into entries only; the
            // section index stays as addAll last built it.
            clear();
            for (ListEntry entry : (List<ListEntry>) results.values) {
                ListEntryAdapter.this.entries.add(entry);
            }
            ListEntryAdapter.this.notifyDataSetChanged();
        }
    }


}
