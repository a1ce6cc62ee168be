/*
 * Runs an app search screen that queries the market API and lists the found apps, or a saved
 * history of opened apps, in a RecyclerView. A submitted query or a chosen category starts a fresh
 * search (call id 8) that clears the list. Scrolling to the end asks for the next page (call id 9)
 * starting from loadedCount, and onResult routes each reply to showResults or appendResults. The
 * busy flag holds paging off until a first page has arrived, and the query field keeps the last
 * submitted text for those page requests. Tapped apps go to the front of a history capped at 15,
 * saved as a preference and shown again when the search is cleared outside category mode.
 */
package com.elroZo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.MarketBizObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.admin.elements.MarketJsonParser;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends LoadingStatusFragment implements devTools.ResultListener {


	public MenuItem searchMenuItem;
	public SearchView searchView;
	public EditText searchEditText;
	private String query = "";
	private int categoryId = 0;
	/**
	 * Starts true so load-more does nothing before a fresh search has returned; cleared in
	 * onResult and set again when the history is restored.
	 */
	private boolean busy = true;
	/**
	 * Offset sent as startFrom for the next page; reset to 0 on each fresh search.
	 */
	private int loadedCount;
	ArrayList<MarketBizObject> results = new ArrayList<>();
	ArrayList<MarketBizObject> searchHistory = new ArrayList<>();

	MarketAdapter2 resultsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.market_search_frame, container, false);
		setHasOptionsMenu(true);
		//Init ToolBar
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		((MarketSimple)getActivity()).setSupportActionBar(toolbar);
		if(((MarketSimple)getActivity()).getSupportActionBar()!=null) {
			((MarketSimple)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		searchView = (SearchView)getActivity().findViewById(R.id.searchView);
		searchEditText = (EditText) getActivity().findViewById(R.id.search_src_text);
		searchEditText.setTextColor(Color.WHITE);
		searchView.setQueryHint(getResources().getString(R.string.menu_label_80));

		EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
		searchPlate.setHintTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));

		// Reads SearchView's private hint icon field by reflection to tint it gray; any failure is
		// only logged and the icon keeps its default look.
		try {
			Field hintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
			hintIconField.setAccessible(true);
			((Drawable)hintIconField.get(searchView)).setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.market_gray_color), PorterDuff.Mode.MULTIPLY));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// The text is passed directly, then stored so later page requests repeat the same
				// query.
				searchApps(s,categoryId, 0, 8);
				query = s;
				searchView.clearFocus();
				return true;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				return true;
			}
		});

		ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
		AppUtils.setTint(searchCloseButton, ContextCompat.getColor(getContext(), R.color.white));
		searchCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				query = "";
				searchView.setIconified(true);
				searchView.setVisibility(View.GONE);
				searchMenuItem.setVisible(true);
				getActivity().findViewById(R.id.simpleTitle).setVisibility(View.VISIBLE);
				// The history is restored only on the plain search screen. In category mode the
				// whole category is listed again.
				if(((MarketActivity)getActivity()).categoryObject==null) {
					// A clone is used so later changes to results leave the saved history list
					// itself untouched.
					results = (ArrayList<MarketBizObject>) searchHistory.clone();
					loadedCount = 0;

					if(resultsAdapter!=null){
						resultsAdapter.notifyDataSetChanged();}
					// Set after restoring so the history list never asks the server for more
					// pages.
					busy = true;
					if(searchHistory.size()>0) {
						rootView.findViewById(R.id.appsList).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
						showResults();
					}else{
						rootView.findViewById(R.id.appsList).setVisibility(View.GONE);
						((TextView) rootView.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
						rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
					}
				} else {
					searchApps("", categoryId, 0, 8);
				}
			}
		});

		//On the first time get focus
		if(((MarketActivity)getActivity()).categoryObject==null){
			// Opens and focuses the search field 500 ms after creation, only outside category
			// mode.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					searchView.setVisibility(View.VISIBLE);
					searchView.setIconified(false);
					searchView.requestFocus();
				}
			},500);
		}
		//Load saved search history
		Object object = AppUtils.loadObjectPreference("searchHistory");
		// The empty history is replaced only when a saved object exists; the stored value is cast
		// to an ArrayList of MarketBizObject.
		if(object!=null){
			searchHistory = (ArrayList<MarketBizObject>)object;
		}
		if(((MarketActivity)getActivity()).categoryObject==null){
			if(searchHistory.size()>0){
				results = (ArrayList<MarketBizObject>) searchHistory.clone();
				showResults();
			}else{
				rootView.findViewById(R.id.appsList).setVisibility(View.GONE);
				((TextView) rootView.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_267));
				rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
			}
		}else{
			// In category mode the list starts as the whole category: an empty query with that
			// category's id.
			categoryId = ((MarketActivity)getActivity()).categoryObject.getId();
			searchApps("", categoryId, 0, 8);
		}
		return rootView;
	}

	/*
		Shows the list of results
	*/
	private void showResults() {
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.appsList);

		// Each call builds a new adapter over the current results list, so adapter and fragment
		// share that list and later appends only need notify calls.
		if(results.size()>0) {
			loadedCount+=results.size();
			resultsAdapter = new MarketAdapter2(getActivity(), results, R.layout.market_search_layout, new MarketAdapter2.BizClickListener() {
				@Override
				public void onBizClick(MarketBizObject biz, int position, String type) {
					//Add to history
					if(!searchHistory.contains(biz)) {
						// Example: with 15 entries, a new app goes to index 0, the size becomes 16
						// and the oldest entry at the end is dropped. An app already in the
						// history is not moved.
						searchHistory.add(0, biz);
						if(searchHistory.size()>15){
							searchHistory.remove(searchHistory.size()-1);
						}
						AppUtils.saveObjectPreference("searchHistory",searchHistory);
					}
					//Open app
					openMainApp(biz);
				}
			}, new MarketAdapter2.BizLongClickListener() {
				@Override
				public void onBizLongClick(MarketBizObject biz) {
				}
			},recyclerView, new MarketAdapter2.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					if(results.size()>0 && !busy) {
						// A null entry marks a pending page; appendResults removes the last entry
						// before adding the loaded items.
						results.add(null);
						searchApps(query, categoryId, loadedCount, 9);
					}
				}
			});
			resultsAdapter.market = ((MarketActivity)getActivity()).marketObject;
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
			recyclerView.setAdapter(resultsAdapter);
			recyclerView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.noSearchResult).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.appsList).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_49));
			rootView.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
		}
	}

	/*
		Appends the next page of results
	*/
	private void appendResults(ArrayList<MarketBizObject> loadedResults) {
		// Drops the null placeholder added by onLoadMore and tells the adapter its position, which
		// equals the new size.
		if (results.size() > 0) {
			results.remove(results.size() - 1);
			resultsAdapter.notifyItemRemoved(results.size());
		}

		if (loadedResults!=null){
			for(MarketBizObject result : loadedResults){
				loadedCount++;
				results.add(result);
			}
			// Clearing loadingMore only when a list arrived lets the adapter ask for the next page
			// again.
			resultsAdapter.notifyDataSetChanged();
			resultsAdapter.loadingMore = false;
		}
	}

	/*
		Searches for apps
	*/
	private void searchApps(String query, int categoryId, int loadedCount, int callId) {
		if (AppUtils.isNetworkConnected(getActivity())) {
			// A fresh search empties the list and resets the offset; page requests (id 9) keep
			// both.
			if (callId == 8) {
				results.clear();
				this.loadedCount = 0;
				if(resultsAdapter!=null) {
					resultsAdapter.notifyDataSetChanged();
				}
				((MarketActivity) getActivity()).showLoading();
			}
			String encoded = "";
			try {
				encoded = URLEncoder.encode(query, "utf-8");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
			apiClass asyncapi = new apiClass(callId, this, getActivity());
			// Example: query "my app", category 0 and offset 0 give
			// ...?action=search&qs=my+app&subCatId=0&startFrom=0 on the base URL stored under the
			// paptapUrl preference.
			asyncapi.execute(String.format("%s/api/app_market.php?action=%s&qs=%s&subCatId=%s&startFrom=%s", AppUtils.getPreference("paptapUrl",getActivity()), "search", encoded, categoryId, loadedCount), null);
		}else{
			showNoInternet(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.admin_search, menu);
		//Modify menu icon and text color
		searchMenuItem = menu.findItem(R.id.adminSearch);
		// The toolbar search button is hidden on the plain search screen, where the field opens on
		// its own, and shown in category mode.
		if(((MarketActivity)getActivity()).categoryObject==null){
			searchMenuItem.setVisible(false);
		}
		((MarketSimple)getActivity()).setMenuItemColor(searchMenuItem, R.color.market_accent_text_color);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.adminSearch){
			searchView.setVisibility(View.VISIBLE);
			searchView.setIconified(false);
			searchView.requestFocus();
			searchMenuItem.setVisible(false);
			getActivity().findViewById(R.id.simpleTitle).setVisibility(View.GONE);
		}
		return super.onOptionsItemSelected(item);
	}

	/*
		Callback from apiClass
	*/
	@Override
	public void onResult(int id, String result) {
		if (id==8) {
			try {
				// If the reply isn't a JSON array the exception is only logged, busy stays as it
				// was and the list keeps its current contents.
				results = MarketJsonParser.parseBizObjects(new JSONArray(result));
				busy = false;
				showResults();
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			super.onResult(id,result);
		}if(id==9){
			try {
				appendResults(MarketJsonParser.parseBizObjects(new JSONArray(result)));
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				// A failed page still calls appendResults with an empty list so the placeholder is
				// removed and loadingMore is cleared.
				appendResults(new ArrayList<MarketBizObject>());
			}
			super.onResult(id, result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
