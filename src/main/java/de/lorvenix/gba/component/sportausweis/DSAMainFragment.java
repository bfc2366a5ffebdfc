/*
 * Lists the user's sport cards and lets the user add and open them, driven by events on the
 * application's event bus. onResume registers the fragment and requests the card component. Its
 * handler stores the component, colors the layout, refreshes the menu and then requests the card
 * list, whose handler fills the list or shows the component's no-card page. The add button asks
 * for the three values a card lookup needs and requests a card instance; its handler either toasts
 * the error or requests the list again. Tapping a list item calls showCard, which opens the card
 * in DSAShowCardActivity.
 */
package de.lorvenix.gba.component.sportausweis;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCard;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import java.util.List;

public class DSAMainFragment extends GbaFragment implements WebViewContainer {

    public static final int REQUEST_CODE = 1812;
    // Component
    DSAWS_IDCard component;
    FloatingActionButton fab;
    ListView ausweisListe;
    MenuItem helpMenuItem;
    RelativeLayout mainLayout;
    WebView emptyView;
    View ausweisListeWait;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back, including after showCard unregistered
        // it, so registration is guarded to avoid registering twice.
        if (!application.getEventBus().isRegistered(this))
            application.getEventBus().register(this);

        // Each resume reloads the component, which in turn reloads the list.
        application.getEventBus().post(new LoadComponentEvent(DSAWS_IDCard.class, componentRef));
    }



    /**
     * Adds the help menu item; it stays hidden until a help page is known.
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        helpMenuItem = menu.add(getString(R.string.resourceuploadfragment_menu_info));
        helpMenuItem.setIcon(R.drawable.ic_info_outline_white_48dp);
        helpMenuItem.setCheckable(false);
        helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Hidden until onPrepareOptionsMenu finds a help page URL on the loaded component.
        helpMenuItem.setVisible(false);
        helpMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent i = new Intent(getActivity(), MapLinkActivity.class);
                // component is set when this runs, because the item only becomes visible once
                // component is non-null.
                i.putExtra(MapLinkActivity.PARAM_LINK, component.helpPageURL);
                startActivityForResult(i, 201);
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * We can influence with this method on the visibility of this menu item;
     *
     * @param menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only turns the item on; nothing here hides it again.
        if (component != null && StringUtils.isNotEmpty(component.helpPageURL)) {
            helpMenuItem.setVisible(true);
        }
    }


    public void onEventMainThread(DSAWS_IDCardList cards)
    {
        ausweisListeWait.setVisibility(View.INVISIBLE);
        // With zero cards, the list's empty view changes from the spinner to the web view, which
        // loads the component's no-card page. On the usual path component is already set, because
        // the list is requested from the component handler.
        if (cards.cards.size() == 0)
        {
            ausweisListe.setEmptyView(emptyView);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.loadUrl(component.defaultBackgroundNoCardURL);
        }
        else
        {
            emptyView.setVisibility(View.INVISIBLE);
        }

        // A new adapter replaces the old one on every list event.
        DSACardListAdapter adapter = new DSACardListAdapter(this, cards.cards);
        ausweisListe.setAdapter(adapter);
    }


    public void onEventMainThread(DSAWS_IDCard card)
    {
        // Kept for the help menu item, the no-card page and the extra passed to
        // DSAShowCardActivity.
        this.component = card;

        // A blank color string leaves the background as it is; a non-blank one must be parseable
        // by Color.parseColor, e.g. #336699.
        if (StringUtils.isNotBlank(card.backgroundColor)) {
            mainLayout.setBackgroundColor(Color.parseColor(card.backgroundColor));
        }
        // Rebuilding the menu reruns onPrepareOptionsMenu, which can now reveal the help item.
        getActivity().invalidateOptionsMenu();
        // The list is requested only after component is set.
        application.getEventBus().post(new LoadComponentEvent(DSAWS_IDCardList.class, componentRef));
    }



    /*
     * This method stores the card in the "sportausweis" paper cache
     * and starts the activity to display it by its id
     */
    public void showCard(DSAWS_IDCardInstance instance) {
        // The activity receives only the id and reads the instance back from this book, so the
        // write must come before startActivity.
        Paper.book("sportausweis").write(instance.getId(), instance);

        Intent i = new Intent(getActivity(), DSAShowCardActivity.class);
        i.putExtra(DSAShowCardActivity.EXTRA_CARD, instance.getId());
        i.putExtra(DSAShowCardActivity.EXTRA_COMPONENT, component);
        // The fragment is unregistered while the card activity is in front, and onResume registers
        // it again on return.
        application.getEventBus().unregister(this);
        startActivity(i);
	}




    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The layout root must be a RelativeLayout, because the background color is set on it.
        mainLayout = (RelativeLayout) v;

        ausweisListe = (ListView)v.findViewById(R.id.ausweisliste);
        emptyView = (WebView) v.findViewById(R.id.ausweisliste_leer);
        // Passes this fragment as the web view container; getWebView hands back emptyView.
        WebViewCofigurer.configureWebViewWithDefaults(getActivity(), this);

        ausweisListeWait = v.findViewById(R.id.ausweisliste_wait);
        // The spinner serves as the empty view until the first list arrives.
        ausweisListe.setEmptyView(ausweisListeWait);

        fab = (FloatingActionButton) v.findViewById(R.id.addAusweis);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });

    }


    /**
     * Asks for the card's number, the birthday and the zip code, and loads the card with them.
     */
    private void addCard() {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        // The field order matches the argument order the instance loader reads: card number,
        // birthday, zip code.
        final EditText cardId = field(form, "Ausweisnummer");
        final EditText birthday = field(form, "Geburtsdatum (TT.MM.JJJJ)");
        final EditText zipcode = field(form, "Postleitzahl");
        new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
                .setTitle("Ausweis hinzufügen")
                .setView(form)
                .setPositiveButton(R.string.default_ok, (dialog, which) -> {
                    LoadComponentEvent event = new LoadComponentEvent(DSAWS_IDCardInstance.class, componentRef);
                    event.args.add(cardId.getText().toString());
                    event.args.add(birthday.getText().toString());
                    event.args.add(zipcode.getText().toString());
                    // The spinner stays visible until the instance handler hides it.
                    ausweisListeWait.setVisibility(View.VISIBLE);
                    application.getEventBus().post(event);
                })
                .show();
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    /**
     * The added card: shown in the list, or why it could not be added.
     */
    public void onEventMainThread(DSAWS_IDCardInstance card) {
        ausweisListeWait.setVisibility(View.INVISIBLE);
        // A non-null registration error marks a failed lookup. Otherwise the list is requested
        // again so it can include the card the loader just stored.
        if (card.getRegistrationError() != null) {
            application.showToast(getActivity(), card.getRegistrationError(), Gravity.CENTER);
        } else {
            application.getEventBus().post(new LoadComponentEvent(DSAWS_IDCardList.class, componentRef));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application.getEventBus().post(this);
        View layout = inflater.inflate(R.layout.sportausweis_overview, container, false);
        return layout;
    }



    @Override
    public boolean handleBackPressed() {
        return false;
    }


    // WebviewContainer implementations



    @Override
    public List<String> getContextCookies() {
        return null;
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }



    @Override
    public WebView getWebView() {
        // emptyView is the web view used for the no-card page.
        return emptyView;
    }


}
