/*
 * Shows a paged list of news items fetched from the server, with a "nothing here" label when the
 * server reports no results. onCreateView checks connectivity and then starts loadFirstPage on a
 * worker thread. The worker fills firstPage, nextPage or errorMessage and posts message 0, 2 or 3
 * to WeakMessageHandler. The handler runs setupList, appendNextPage or the error path on the main
 * thread. The adapter's load-more callback starts the next fetch, using lastRecordId as the
 * cursor, so setupList must run before any paging.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.NewsRecyclerAdapter;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NewsFragment extends BizBaseFragment {

	RecyclerView newsList;

	/**
	 * Holds the fragment only weakly, so a message still queued after the fragment is gone does
	 * not keep it alive.
	 */
	private final WeakMessageHandler handler = new WeakMessageHandler(this);

	ArrayList<HashMap<String, Object>> items;

	/**
	 * Written by the first-page worker thread; the handler later adopts it as newsItems.
	 */
	LinkedList<HashMap<String, String>> firstPage;

	/**
	 * Backing list handed to the adapter; while a page loads it ends with a null entry that the
	 * adapter shows as a loading row.
	 */
	LinkedList<HashMap<String, String>> newsItems;
	/**
	 * Most recent page from the load-more worker, merged by appendNextPage.
	 */
	LinkedList<HashMap<String, String>> nextPage;

	NewsRecyclerAdapter newsAdapter = null;

	/**
	 * recordID of the last shown item, sent to getNews as the cursor for the next page.
	 */
	String lastRecordId;
	/**
	 * recordID of the first item, recorded by setupList when the first page is not the error
	 * marker.
	 */
	String firstRecordId;

	public NewsFragment() {
		items = new ArrayList<HashMap<String, Object>>();
		firstPage = new LinkedList<HashMap<String, String>>();
		newsItems = new LinkedList<HashMap<String, String>>();
		nextPage = new LinkedList<HashMap<String, String>>();
		// Empty ids mean no cursor yet, matching the empty arguments of the first fetch.
		lastRecordId = "";
		firstRecordId = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// init the basics
		rootView = inflater.inflate(R.layout.frame_news, container, false);
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
		viewHelper = new DatabaseHelper(activity);

		newsList = (RecyclerView) rootView.findViewById(R.id.listNews);

		TextView nothingHereTV = (TextView) rootView.findViewById(R.id.nothingHere);
		nothingHereTV.setText(getResources().getString(R.string.menu_label_267));
		nothingHereTV.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));


		// A zero result from checkConnectivity leaves the screen at once instead of loading.
		if (checkConnectivity() != 0) {
			readArguments();
			populateCategories();
		} else {
			((BizBaseActivity) getActivity()).handleBack(true);

		}

		return rootView;
	}

	private void populateCategories() {
		// Created before loadFirstPage because the worker thread uses imageLoader to pre-cache the
		// icon.
		imageLoader = new ImageManager(activity);
		setHeaderText(modName);
		loadFirstPage();
	}

	private void loadFirstPage() {


		new Thread(new Runnable() {
			public void run() {

				try {

					// Offline is reported through message 0, which shows the toast and navigates
					// back.
					if (!AppUtils.isNetworkConnected(activity)) {
						errorMessage = activity.getResources().getString(R.string.menu_label_230);
						handler.sendEmptyMessage(0);
						return;
					}

					// pre-cache the theme's clock icon
					String theme = BizDataManager.AppSettings.ThemeColors.getThemeName();
					imageLoader.cacheImage(String.format("%s/templates/%s/clock.svg", AppUtils.getPreference("themeUrl", activity), theme), String.format("theme/%s", theme));

					// Empty strings for both cursor arguments request the list from its start.
					firstPage = ServerApi.getNews(bizId, "", "",activity);

					// Views may only be touched on the main thread, so the result is handed over
					// as message 2.
					handler.sendEmptyMessage(2);


				} catch (Exception e) {
					// Any failure while fetching, including in the icon caching above, becomes the
					// generic communication error.
					errorMessage = activity.getResources().getString(R.string.comunication_error);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();


	}

	/**
	 * Records the id range, builds the adapter around newsItems with click, long-click and
	 * load-more listeners, and attaches it; called once the first page is in newsItems.
	 */
	private void setupList() {
		if (newsItems != null) {
			// A first entry whose recordID is "error" is the server's marker for no usable data,
			// so the ids keep their previous values.
			if (!newsItems.get(0).get("recordID").equals("error")) {
				firstRecordId = newsItems.get(0).get("recordID");
				lastRecordId = newsItems.get(newsItems.size() - 1).get(
						"recordID");
			}
		}

		newsAdapter = new NewsRecyclerAdapter(activity, newsItems,newsList, new NewsRecyclerAdapter.NewsClickListener() {
			@Override
			public void onNewsClick(HashMap<String, String> r) {

				try {
					PTBizLevelData data = new PTBizLevelData();
					data.setBoolFlagOne(0);
					data.setPrice(r.get("md_price"));
					data.setExternalType(r.get("md_external_type"));
					// parseInt throws when md_external_id or recordID is missing or not numeric;
					// the catch below prints it and no screen opens.
					data.setExternalId(Integer.parseInt(r.get("md_external_id")));
					data.setRowId(Integer.parseInt(r.get("recordID")));
					data.setReviewScore(r.get("md_review_score"));
					Bundle b = new Bundle();
					b.putString("biz_id", bizId);
					b.putString("biz_num_mod", bizNumMod);
					b.putString("modID", "3");
					// Trims the headline and turns escaped quotes back into plain ones, e.g. It\'s
					// becomes It's.
					b.putString("biz_mod_mod_name", r.get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
					b.putString("ms_level_no", "2");
					// The clicked item's recordID becomes the parent of the level-2 screen being
					// opened.
					b.putString("md_parent", r.get("recordID"));
					b.putString("ms_view_type", r.get("ms_view_type"));
					b.putString("fromMenu", "0");
					b.putSerializable("parentData",data);

					((BizBaseActivity) getActivity()).openScreen(b);

				}catch (Exception e) { ThrowableExtension.printStackTrace(e); }
			}
			}, new NewsRecyclerAdapter.NewsLongClickListener() {
		@Override
		public void onNewsLongClick(HashMap<String, String> r) {

		}
	}, new NewsRecyclerAdapter.LoadMoreListener() {
		@Override
		public void onLoadMore() {
			// show the loading item while the next page is fetched
			newsItems.add(null);
			newsAdapter.notifyItemInserted(newsItems.size() - 1);

			new Thread(new Runnable() {
				public void run() {
					try {
						if (!AppUtils.isNetworkConnected(activity)) {
							errorMessage = activity.getResources().getString(
									R.string.menu_label_230);
							handler.sendEmptyMessage(0);
							return;
						}

						// Fetches the items that follow lastRecordId; the result reaches
						// appendNextPage through message 3.
						nextPage = ServerApi.getNews(bizId, "", lastRecordId,activity);
						handler.sendEmptyMessage(3);

					} catch (Exception e) {
						errorMessage = activity.getResources().getString(
								R.string.comunication_error);
						handler.sendEmptyMessage(0);
					}
				}
			}).start();

		}
	});

		newsList.setLayoutManager(new LinearLayoutManager(getContext()));
		// inside the activity's scroll view (mainLayout) the list is held to the screen's height, so it scrolls
		// itself and its end-of-list listener sees the end reached
		newsList.getLayoutParams().height = app.device.DeviceInfo.screenHeight;

		newsList.setAdapter(newsAdapter);

		((BizBaseActivity) getActivity()).dismissProgress();
	}

	/**
	 * Runs on the main thread after a load-more fetch. Example: 10 items plus the loading row make
	 * 11 entries; index 10 is removed, and notifyItemRemoved(10) is given the new size, which is
	 * that same index.
	 */
	private void appendNextPage() {
		// remove loading item
		newsItems.remove(newsItems.size() - 1);
		newsAdapter.notifyItemRemoved(newsItems.size());

		// merge data
		if (nextPage != null) {
			// An error-marker page means no more items, so endReached stops further load-more
			// requests.
			if (!nextPage.get(0).get("recordID").equals("error")) {
				for (int jk = 0; jk < nextPage.size(); jk++) {
					newsItems.add(nextPage.get(jk));
				}
			} else {
				newsAdapter.endReached = true;
			}
		}

		if (newsItems != null  && newsItems.size()>0) {
			// Moves the cursor to the newest last item, so the next request continues after it.
			lastRecordId = newsItems.get(newsItems.size() - 1).get("recordID");
		}

		newsAdapter.notifyDataSetChanged();

		// reset lock
		newsAdapter.loadRequested = false;

	}

	// impl Handler to support feedbacks
	private static class WeakMessageHandler extends Handler {

		private final WeakReference<NewsFragment> ownerRef;

		public WeakMessageHandler(NewsFragment owner) {
			ownerRef = new WeakReference<NewsFragment>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null owner means the fragment has been collected, so the message is dropped.
			final NewsFragment owner = ownerRef.get();

			if (owner == null)
				return;

			if (msg.what == 0) {
				AppUtils
						.showToastDefault(
								owner.activity,
								(ViewGroup) owner.activity
										.findViewById(R.id.custom_toast_layout_id),
								owner.errorMessage,
								"error");
				// Progress and back navigation need the activity, so they are skipped once the
				// fragment is detached.
				if (owner.getActivity() != null) {
					((BizBaseActivity) owner.getActivity()).dismissProgress();
					((BizBaseActivity) owner.getActivity()).handleBack(true);
				}
			}

			// update list afterwards
			if (msg.what == 1) {
				owner.setupList();
			}

			// initial population
			if (msg.what == 2) {

				// check result
				if (owner.firstPage.get(0).get("recordID").equals("error")) {
					// no results, generate UI
					((BizBaseActivity) owner.getActivity()).dismissProgress();
					// Shows the "nothing here" label that onCreateView already filled with text
					// and theme color.
					owner.rootView.findViewById(R.id.nothingHere)
							.setVisibility(
									View.VISIBLE);
					// On the first load setupList has not run yet, so the adapter is usually still
					// null here.
					if(owner.newsAdapter != null){
						owner.newsAdapter.endReached = true;
					}

				} else {
					// The first page becomes the adapter's backing list, and later pages are
					// appended to it.
					owner.newsItems = owner.firstPage;
					owner.setupList();
				}
			}

			// add later chunks
			if (msg.what == 3) {
				owner.appendNextPage();
			}

			super.handleMessage(msg);

		}
	}

	@Override
	public void onPause() {
		// Pauses any inherited web views while the screen is hidden.
		if (webView != null) {
			webView.onPause();
		}

		if (webViewSecondary != null) {
			webViewSecondary.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyThemeGradient(false);
	}

}
