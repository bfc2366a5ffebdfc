package de.lorvenix.gba.component.sportausweis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.lorvenix.R;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;

import java.util.List;

public class DSACardListAdapter extends ArrayAdapter<DSAWS_IDCardInstance> implements View.OnClickListener {
    private List<DSAWS_IDCardInstance> cards;
    private DSAMainFragment parent;

    /**
     * @param parent the fragment showing the list and displaying a clicked card
     * @param cards the card instances to show
     */
    public DSACardListAdapter(DSAMainFragment parent, List<DSAWS_IDCardInstance> cards) {
        // ArrayAdapter holds the list, and getItem reads from it.
        super(parent.getActivity(), R.layout.sportausweis_list_element, cards);
        this.parent = parent;
    }

    /**
     * Creates a list element showing the card's thumbnail; a click on it shows the card.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so the tag and
        // listener are always set fresh.
        view = LayoutInflater.from(getContext()).inflate(R.layout.sportausweis_list_element, parent, false);

        ImageView iv = (ImageView) view.findViewById(R.id.cardThumbnail);
        DSAWS_IDCardInstance card = getItem(position);
        // The position tag lets the shared click listener find the card.
        view.setTag(position);
        view.setOnClickListener(this);

        Glide.with(getContext()).load(card.getImage().cardImageThumbnail).fitCenter().into(iv);
        return view;
    }


    @Override
    public void onClick(View v) {
        DSAWS_IDCardInstance card = getItem((Integer) v.getTag());
        parent.showCard(card);
    }
}
