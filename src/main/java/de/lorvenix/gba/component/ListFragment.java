/*
 * Shows a list component's entries, with an optional pin-code entry mode, alphabetic sections,
 * search and precaching of the media the entries point to. onActivityCreated registers on the
 * event bus and installs an empty adapter, and each onResume posts a LoadComponentEvent whose
 * ListComponent answer arrives in onEventMainThread. That handler fills the adapter, rebuilds the
 * set of URIs to download and refreshes the options menu. Online searches post a second event
 * whose FullTextSearchResult swaps in an adapter holding only the hits. Item taps, pin codes and a
 * preselected poi each lead to showDetails.
 */
package de.lorvenix.gba.component;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.IGbaFragment;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.adapter.ListEntryAdapter;
import de.lorvenix.gba.cache.DownloadDialogUtil;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.FullTextSearchResult;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.component.ListComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListFragment extends android.app.ListFragment implements IGbaFragment,
		AdapterView.OnItemClickListener {

	/**
	 * Read from the arguments in onActivityCreated and used as the key for both the list load and
	 * the full-text search events.
	 */
	public String componentRef;
	/**
	 * Stays null until the first ListComponent is delivered; onPrepareOptionsMenu checks for that
	 * before reading its flags.
	 */
	private ListComponent list;
	private ListEntryAdapter listAdapter;
	private MenuItem searchItem, downloadItem;
	private ViewSwitcher switcher;
	private GbaApplication appContext;

	private ProgressDialog progressDialog;
	/**
	 * Rebuilt on every list delivery and handed to DownloadDialogUtil; being a set, a URL that
	 * several entries share is listed once.
	 */
	private Set<Uri> referencedURis = new HashSet<Uri>();
	private DownloadDialogUtil downloadUtil;
	/**
	 * Non-null only while an online search result is shown, so clearing the search field restores
	 * the full list just in that case.
	 */
	private String lastQuery = null;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (GbaApplication) getActivity().getApplicationContext();
		// The guard keeps the fragment from being registered twice when the activity is recreated
		// while the fragment lives on.
		if (!appContext.getEventBus().isRegistered(this)) {
			appContext.getEventBus().register(this);
		}
		setHasOptionsMenu(true);
		listAdapter = new ListEntryAdapter(getActivity(),
				R.layout.listcomponent_row, R.layout.listcomponent_row2,
				new ArrayList<ListEntry>());
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		componentRef = getArguments().getString("componentRef");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress shown here is hidden again in onEventMainThread(ListComponent), and the
		// list is requested again on every resume.
		appContext.showGlobalProgress(true);
		appContext.getEventBus().post(
				new LoadComponentEvent(ListComponent.class, componentRef, true));
	}

	@Override
	public void onDestroy() {
		// Pairs with the register in onActivityCreated.
		appContext.getEventBus().unregister(this);
		super.onDestroy();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		switcher = (ViewSwitcher) inflater.inflate(
				R.layout.listcomponent, container, false);
		appContext = (GbaApplication) getActivity().getApplicationContext();
		appContext.getEventBus().post(this);
		return switcher;
	}

	/**
	 * The two items are only ever made visible here; this runs again after onEventMainThread
	 * invalidates the menu once a list with those flags has arrived.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (this.list != null && this.list.isPrecache()) {
			downloadItem.setVisible(true);
		}
		if (this.list != null && this.list.isSearchable()) {
			searchItem.setVisible(true);
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 inflater.inflate(R.menu.list_actionbar,
		 menu);
		 downloadItem = menu.findItem(R.id.menu_item_download);
		this.searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// After an offline local filter lastQuery stays null, so emptying the field does
				// not undo that filter here.
				if (lastQuery != null && StringUtils.isEmpty(newText)) {
					listAdapter.resetEntries();
					listAdapter.addAll(list.getEntries());
					listAdapter.notifyDataSetChanged();
					lastQuery = null;
				}
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				// Offline, the current adapter is filtered in place; online, the query goes to the
				// server and the hits come back through onEventMainThread(FullTextSearchResult).
				if (!appContext.weAreOnline()) {
					listAdapter.getFilter().filter(query);
				} else {
					LoadComponentEvent event = new LoadComponentEvent(
							FullTextSearchResult.class, componentRef);
					lastQuery = query;
					event.args.add(query);
					appContext.getEventBus().post(event);
				}
				return true;
			}
		});
		downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				showDownloadStatus();
				// Returning false leaves the click unconsumed, so the menu's default handling
				// still runs.
				return false;
			}
		});
	}

	private void showDownloadStatus() {
		// Without a network no dialog opens; the DownloadDialogUtil is created once and reused
		// with the URI set from the latest list.
		if (!appContext.weAreOnline()) {
			appContext.showToast(getActivity(), "Keine Verbindung zum Netzwerk!", Gravity.CENTER);
			return;
		}
		if (this.downloadUtil == null) {
			this.downloadUtil = new DownloadDialogUtil(getActivity());
		}
		downloadUtil.start(this.referencedURis);
	}

	/**
	 * Keeps the hits in the component's own order, not the server's. The new adapter replaces
	 * listAdapter, so later item clicks and resets act on the filtered rows.
	 */
	public void onEventMainThread(FullTextSearchResult result) {
		if (!isAdded()) {
			return;
		}
		List<ListEntry> found = new ArrayList<ListEntry>();
		for (ListEntry entry : list.getEntries()) {
			if (result.hitIds.contains(entry.getId())) {
				found.add(entry);
			}
		}
		listAdapter = new ListEntryAdapter(getActivity(),
				R.layout.listcomponent_row, R.layout.listcomponent_row2, found);
		setListAdapter(listAdapter);
	}

	public void onEventMainThread(ListComponent result) {
		if (!isAdded()) {
			return;
		}
		this.list = result;
		appContext.showGlobalProgress(false);
		// A blank colour leaves the adapter's default row colour unchanged.
		if (StringUtils.isNotBlank(result.getBackgroundColor())) {
			listAdapter.setDefaultRowColor(result.getBackgroundColor());
		}
		if (this.list != null && list.getEntries() != null) {
			if (this.list.isPinList()) {
				// Flips only when the pin view is the next one, so a second delivery does not
				// switch back to the plain list.
				if (switcher.getNextView().getId() == R.id.pinListMode) {
					switcher.showNext();
				}
				LinearLayout layout = (LinearLayout) getView().findViewById(
						R.id.pinList_placeholder);
				// Relies on the placeholder's child order: the code field first, the pin image
				// second.
				EditText edit = (EditText) layout.getChildAt(0);
				edit.setTextColor(appContext.getAppColor());
				edit.setOnEditorActionListener(new PinTextActionListener());
				ImageView pinImage = (ImageView) layout.getChildAt(1);
				appContext.getImageLoader().load(pinImage,
						list.getBackgroundImageUrl(), false);
			}

			if (list.isSectionsEnabled()) {
				getListView().setFastScrollEnabled(true);
				getListView().setFastScrollAlwaysVisible(true);
			}
			// Check for downloads
			if (this.list.isPrecache() || this.list.isSearchable()) {
				// Triggers onPrepareOptionsMenu so the download and search items can appear.
				getActivity().invalidateOptionsMenu();
			}
			// Clearing before addAll replaces the rows, so the reload on each resume does not
			// append duplicates.
			listAdapter.resetEntries();
			if (list.isSectionsEnabled()) {
				// The sort is done in place on the component's own list. The pin lookup and search
				// results therefore also see the sorted order. A null title sorts as an empty one.
				Collections.sort(list.getEntries(), new Comparator<ListEntry>() {
					@Override
					public int compare(ListEntry lhs, ListEntry rhs) {
						return (lhs.getTitle() == null ? "" : lhs.getTitle()).compareToIgnoreCase(rhs.getTitle() == null ? "" : rhs.getTitle());
					}
				});
			}
			listAdapter.addAll(list.getEntries());
			// Cleared first so URLs from an earlier load do not linger.
			referencedURis.clear();
			// Check for downloads
			for (ListEntry e : list.getEntries()) {
				if (StringUtils.isNotBlank(e.getAudioUrl())) {
					referencedURis.add(Uri.parse(e.getAudioUrl()));
				}
				// Content links that SpecialUrlHandler opens itself are not queued for download.
				if (StringUtils.isNotBlank(e.getContentUrl()) && !SpecialUrlHandler.canHandle(e.getContentUrl())) {
					referencedURis.add(Uri.parse(e.getContentUrl()));
				}
				if (StringUtils.isNotBlank(e.getImageUrl())) {
					referencedURis.add(Uri.parse(e.getImageUrl()));
				}
				if (StringUtils.isNotBlank(e.videoDownloadUrl)) {
					referencedURis.add(Uri.parse(e.videoDownloadUrl));
				}
			}
			listAdapter.notifyDataSetChanged();
			// a poi:// link asked for one of the entries
			for (ListEntry e : list.getEntries()) {
				// The id is cleared on the first match, so only that one entry opens even if
				// several share the poi id, and a later delivery does not open it again.
				if (list.getSelectedPoiId() != null && list.getSelectedPoiId().equals(e.getPoiId())) {
					list.setSelectedPoiId(null);
					showDetails(e);
				}
			}
		}
	}

	/**
	 * Acts only on the IME done action and matches the typed text exactly against each entry's pin
	 * code, first match winning; returning false lets the editor's default action run.
	 */
	private class PinTextActionListener implements TextView.OnEditorActionListener {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Find ListEntry by Pincode
				ListEntry myEntry = null;
				for (ListEntry e : list.getEntries()) {
					if (v.getText().toString().equals(e.getPinCode())) {
						myEntry = e;
						break;
					}
				}
				if (myEntry != null) {
					showDetails(myEntry);
				} else {
					appContext.showToast(getActivity(), getString(R.string.code_unknown),
							Gravity.BOTTOM);
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Disabled entries do nothing. A component link wins and navigates over the event bus;
	 * otherwise a content or image URL is needed, special URLs are handled in place and the rest
	 * open ListDetailActivity, whose result comes back in onActivityResult.
	 */
	private void showDetails(ListEntry e) {
		if (!e.isEnabled()) {
			return;
		}
		if (StringUtils.isNotBlank(e.getComponentLink())) {
			appContext.getEventBus().post(new SelectComponentEvent(e.getComponentLink()));
		} else {
			if (StringUtils.isNotBlank(e.getContentUrl())
					|| StringUtils.isNotBlank(e.getImageUrl())) {
				if (SpecialUrlHandler.canHandle(e.getContentUrl())) {
					SpecialUrlHandler.handle(e.getContentUrl(), e.getTitle(), getActivity(), null);
				} else {
					appContext.setActivityStarted(false);
					Intent intent = new Intent(getActivity(), ListDetailActivity.class);
					intent.putExtra("listEntry", e);
					startActivityForResult(intent, ListDetailActivity.REQUEST_CODE);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		// Request and result codes are not checked; any returned componentId triggers navigation
		// to that component.
		if (resultIntent != null
				&& resultIntent.getExtras() != null
				&& resultIntent.getExtras().getString("componentId") != null) {
			// Activity comes from details, do navigation
			appContext.getEventBus().post(
					new SelectComponentEvent(resultIntent.getExtras().getString("componentId")));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes whichever adapter is current, which after an online search is the
		// adapter holding only the hits.
		ListEntry e = listAdapter.getItem(position);
		showDetails(e);
	}

	/**
	 * Asks for portrait orientation for this screen.
	 */
	public int getRequestedOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
