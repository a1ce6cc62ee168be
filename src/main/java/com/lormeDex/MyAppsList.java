/*
 * Lists the admin's apps handed in through the launch extras and opens one in MyApp on tap.
 * onCreate places the toolbar, search and add button below the status bar. setupAppList then
 * builds the grid, follows a push notification from the extras and reopens an app whose id was
 * stored as last created. Search filters allApps into visibleApps by name. Results from opened
 * screens decide whether to log out, finish or call loginAdmin, whose reply reloads the grid
 * through onResult and loadAppsFromResponse; pendingBizId carries an app id across that reload so
 * the app opens once it appears.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.elements.BizUtils;
import com.biz.dataManagement.PTAppData;
import com.global.ThemedResources;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppsList extends BaseAdminActivity implements apiClass.ResultListener {

	private Bundle extras;

	/**
	 * Result given to the caller on back press while resultSent is false.
	 */
	public static int backResultCode = 3;
	// Results of the screens this list opens: a new app was created (its id in "bizID"), or the
	// apps changed and the list reloads.
	public static int appCreatedResultCode = 83, refreshResultCode = 84;

	/**
	 * Last parsed reply of loginAdmin; null when that reply was not valid JSON.
	 */
	public JSONObject appsResponse;
	/**
	 * Apps the grid shows; filterApps replaces it with the matches, or with allApps itself for an
	 * empty query, and findAppByBizId searches only this list.
	 */
	public ArrayList<PTAppData> visibleApps;
	/**
	 * Full list from the "apps" extra that filterApps searches; loadAppsFromResponse does not
	 * change it.
	 */
	public ArrayList<PTAppData> allApps;
	AppGridAdapter adapter;

	boolean resultSent = false;
	/**
	 * Id of an app to open as soon as a list containing it is processed; set back to "" once that
	 * app is opened or when a refresh is not about a new app.
	 */
	private String pendingBizId = "";
	private ThemedResources wrappedResources;

	@Override
	public Resources getResources()
	{
		// The wrapper is made once, on first use, and every later call returns that same wrapper.
		if (wrappedResources == null)
		{
			wrappedResources = new ThemedResources(super.getResources());
		}
		return wrappedResources;
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_myaps);

		// The layout is drawn under the status bar, so the offsets below move the content down by
		// hand.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		AppUtils.saveStringPreference("isOwner", "", this);

		extras = getIntent().getExtras();
		visibleApps = (ArrayList<PTAppData>) extras.get("apps");
		allApps = (ArrayList<PTAppData>) extras.get("apps");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		//change the toolbar and main content height depending on status bar height
		int statusBarHeight = AppUtils.getStatusBarHeight(this);
		// Example: with a 24 px status bar and a 56 px toolbar, the toolbar sits at y 24, the
		// content starts at y 80 and the title frame is 80 px tall.
		int toolbarHeight = toolbar.getLayoutParams().height;
		toolbar.setY(statusBarHeight);
		findViewById(R.id.mainContent).setY(statusBarHeight + toolbarHeight);
		findViewById(R.id.mainFramelayoutTitle).getLayoutParams().height = statusBarHeight + toolbarHeight;
		findViewById(R.id.mainFramelayoutTitle).requestLayout();

		if (!getResources().getString(R.string.reseller_id).equals("0"))
		{
			findViewById(R.id.mainFramelayoutTitle).setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));
		}

		final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// setBackgroundTintList on a View exists only from API 21, so older devices keep the
		// default tint.
		if (android.os.Build.VERSION.SDK_INT >= 21)
		{
			findViewById(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.adminBlueDark)));
		}
		BizUtils.setAdminVisibility(fab, true);

		// The add button is hidden for any ResellerID other than "0".
		if (!AppUtils.getPreference("ResellerID").equals("0"))
		{
			fab.setVisibility(View.GONE);
		}

		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The purchase message blocks creation only when all three hold: a reseller id
				// other than "0", ResellerBiled equal to "0", and at least one visible app;
				// otherwise the create screen opens.
				if (!AppUtils.getPreference("ResellerID", MyAppsList.this).equals("0") &&
								AppUtils.getPreference("ResellerBiled", MyAppsList.this).equals("0") &&
								visibleApps.size() > 0)
				{
					AppUtils.showToastAutoDismiss(MyAppsList.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
							getResources().getString(R.string.reseller_buy_plan), "error", false);
				}
				else
				{
					// No app is pending while the create flow runs; a new app's id comes back
					// later in the "bizID" result extra.
					pendingBizId = "";
					Intent bizPreviewIntent = new Intent(MyAppsList.this, AdminPreview.class);
					Bundle args = new Bundle();
					args.putBoolean("create", true);
					bizPreviewIntent.putExtras(args);
					startActivityForResult(bizPreviewIntent, 0);
					// Passing 0 for both animations switches screens without a transition.
					MyAppsList.this.overridePendingTransition(0, 0);
				}
			}
		});

		searchView = (SearchView) findViewById(R.id.searchView);
		searchEditText = (EditText) findViewById(R.id.search_src_text);
		searchView.setY(statusBarHeight);
		// Filtering runs on every text change; submitting also drops focus from the search field.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				filterApps(query);
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query)
			{
				filterApps(query);
				return true;
			}
		});
		// Closing the search empties the text, collapses and hides the view, and shows the full
		// list again.
		searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchEditText.setText("");
				searchView.setIconified(true);
				searchView.setVisibility(View.GONE);
				filterApps("");
			}
		});

		setupAppList();
	}

	/**
	 * Matches a case-insensitive substring of the app name: the query "CAF" keeps an app named "My
	 * Cafe". The empty-state text here is the search message, unlike the no-apps text used at
	 * setup.
	 */
	private void filterApps(String query)
	{
		visibleApps = new ArrayList<>();
		if (query.isEmpty())
		{
			visibleApps = allApps;
		}
		else
		{
			for (PTAppData app : allApps)
			{
				if (app.getName().toLowerCase().contains(query.toLowerCase()))
				{
					visibleApps.add(app);
				}
			}
		}
		adapter.setApps(visibleApps);
		showEmptyState(getResources().getString(R.string.menu_label_49));
	}

	private void setupAppList()
	{
		RecyclerView appList = (RecyclerView) findViewById(R.id.appsList);
		adapter = new AppGridAdapter(MyAppsList.this, visibleApps, new AppGridAdapter.OnAppClickListener()
		{
			@Override
			public void onAppClick(PTAppData appData)
			{
				openApp(appData);
			}
		});
		adapter.boldTypeface = lightFont;
		adapter.regularTypeface = boldFont;

		// A span count of 1 makes the grid a single vertical column.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(MyAppsList.this, 1);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

		appList.setLayoutManager(gridLayoutManager);
		appList.setAdapter(adapter);
		showEmptyState(getResources().getString(R.string.no_apps));

		// push_type arrives as a string in the extras and is parsed to an int before dispatch.
		if (extras.containsKey("push_type"))
		{
			int pushType = Integer.valueOf(extras.getString("push_type"));
			handlePushType(pushType);
		}
		// The stored id is read and then cleared, so it is acted on at most once; the app opens
		// only if it is in visibleApps.
		if (!(AppUtils.getPreference("LastCreatedBizId", this).equals("")))
		{
			pendingBizId = AppUtils.getPreference("LastCreatedBizId", this);
			AppUtils.saveStringPreference("LastCreatedBizId", "", this);

			for (PTAppData b : visibleApps)
			{
				if (pendingBizId.equals(b.getAppId()))
				{
					openApp(b);
					pendingBizId = "";
				}
			}
		}
	}

	/**
	 * Looks the app up by the "biz_id" extra, parses "extra_params" as JSON, then opens the app as
	 * a push message for the listed types or as a chat for type 22; other types or invalid JSON
	 * open nothing.
	 */
	private void handlePushType(int pushType)
	{
		// The app may be null when biz_id is not in the list, and then no push is applied.
		PTAppData app = findAppByBizId(extras.getString("biz_id"));
		if (app == null)
		{
			return;
		}
		try
		{
			JSONObject popupData = new JSONObject(extras.getString("extra_params"));
			switch (pushType)
			{
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 23:
				case 24:
				case 25:
				case 27:
				case 26:
				case 29:
				case 30:
					applyMessageParams(app, popupData);
					break;
				case 22:
					applyChatParams(app, popupData);
					break;
				default:
					break;
			}
		}
		catch (JSONException e)
		{
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Each call starts MyApp with request code 0, so what it returns comes back through
	 * onActivityResult.
	 */
	private void openApp(PTAppData appData)
	{
		// Send details to MyApp
		Bundle args = new Bundle();
		args.putSerializable("app_data", appData);
		Intent bizPreviewIntent = new Intent(this, MyApp.class);
		bizPreviewIntent.putExtras(args);

		startActivityForResult(bizPreviewIntent, 0);
	}

	/**
	 * Parses the reply's "data" array and opens the app matching pendingBizId. Any failure,
	 * including a null appsResponse, is swallowed and leaves bizList empty, and then the grid
	 * keeps its current apps; progress is hidden in either case.
	 */
	private void loadAppsFromResponse()
	{
		ArrayList<PTAppData> bizList = new ArrayList<>();
		try
		{
			bizList = BizUtils.parseBizList(appsResponse.getJSONArray("data"));

			for (PTAppData b : bizList)
			{
				if (pendingBizId.equals(b.getAppId()))
				{
					openApp(b);
					pendingBizId = "";
				}
			}
		}
		catch (Exception e)
		{
		}
		if (bizList.size() > 0)
		{
			adapter.replaceApps(bizList);
		}

		hideProgress();
	}

	/**
	 * Scans visibleApps only, so while a search filter is active an app outside the matches is not
	 * found and null is returned.
	 */
	private PTAppData findAppByBizId(String id)
	{
		int count = visibleApps.size();
		for (int i = 0; i < count; i++)
		{
			PTAppData app = visibleApps.get(i);
			if (app.getAppId().equals(id))
			{
				return app;
			}
		}

		return null;
	}

	/**
	 * If "chat_id" or "customer_id" is missing, the JSONException is thrown after the chat flags
	 * were already set, and the app is not opened.
	 */
	private void applyChatParams(PTAppData bizData, JSONObject p)
	{
		try
		{
			bizData.setOpenChat(true);
			bizData.setOpenPush(false);
			bizData.setChatId(p.getString("chat_id"));
			bizData.setChatCustId(p.getString("customer_id"));
			bizData.setPushMessage("");
			openApp(bizData);
		}
		catch (JSONException e)
		{
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The message text comes from the "message" launch extra, not from the JSON params, and the
	 * chat id is set to "0".
	 */
	private void applyMessageParams(PTAppData bizData, JSONObject p)
	{
		bizData.setOpenChat(false);
		bizData.setOpenPush(true);
		bizData.setChatId("0");
		bizData.setChatCustId("");
		bizData.setPushMessage(extras.getString("message"));

		openApp(bizData);
	}

	/**
	 * Re-runs the admin login to fetch a fresh app list; the reply is tagged with LOGOUT_CALL_ID.
	 * With no network nothing happens, and no progress is shown.
	 */
	private void loginAdmin()
	{
		if (AppUtils.isNetworkConnected(MyAppsList.this))
		{
			showProgress("");

			String email = AppUtils.getPreference("AdminEmail", this);
			String password = AppUtils.getPreference("AdminPassword", this);
			String type = AppUtils.getPreference("AdminLoginType", this);
			String serverUrl = AppUtils.getPreference("paptapUrl", this);

			// Each value is URL-encoded so characters such as '&' or spaces cannot break the query
			// string.
			String uri = String.format("%s/api/app_admin.php?action=login&username=%s&password=%s&type=%s",
					serverUrl, encodeQueryParam(email), encodeQueryParam(password), encodeQueryParam(type));

			apiClass myTask = new apiClass(LOGOUT_CALL_ID, this, this);
			myTask.execute(new String[]{uri, null});
		} // if connected
	} // login check

	/**
	 * UTF-8 is a charset every Java platform must support, so the exception branch is not reached
	 * in practice; for example "a b&c" becomes "a+b%26c".
	 */
	static String encodeQueryParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Shows message in noSearchResult when no app is visible and hides that view otherwise; any
	 * exception, such as the view not being found, is ignored.
	 */
	private void showEmptyState(String message)
	{
		try
		{
			if (visibleApps.size() == 0)
			{
				findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
				TextView text = (TextView) findViewById(R.id.noSearchResult);
				text.setText(message);
			}
			else
			{
				findViewById(R.id.noSearchResult).setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.sample_actions, menu);

		// The search action item is kept in shareMenuItem and tinted white.
		shareMenuItem = menu.findItem(R.id.adminSearch);
		tintMenuIcon(shareMenuItem, R.color.white);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Both handled items still fall through to the base onOptionsItemSelected.
		switch (id)
		{
			case R.id.adminSearch:
				searchView.setVisibility(View.VISIBLE);
				searchView.setIconified(false);
				searchView.requestFocus();
				break;

			case R.id.logout:
				logout();
				break;
		} // switch
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResult(int requestId, String result)
	{
		// Progress is hidden for every reply before its id is checked.
		hideProgress();

		if (requestId == COMMUNICATION_ERROR_ID)
		{
			AppUtils.showToastDefault(MyAppsList.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id),
					getResources().getString(R.string.comunication_error), "error");
		}
		if (requestId == LOGOUT_CALL_ID)
		{
			JSONObject response = null;
			try
			{
				// If parsing fails, response stays null and loadAppsFromResponse then keeps the
				// current list.
				response = new JSONObject(result);
			}
			catch (JSONException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
			appsResponse = response;
			loadAppsFromResponse();
		}
	}

	@Override
	public void onBackPressed()
	{
		// resultSent decides whether backResultCode is set before the activity closes.
		if (!resultSent)
		{
			setResult(backResultCode, null);
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared and requestCode is ignored, so results from the create
		// screen and from MyApp are handled alike.
		if (resultCode == LOGOUT_RESULT_CODE)
		{
			setResult(LOGOUT_RESULT_CODE, null);
			finish();
		}
		if (resultCode == 80)
		{
			logout();
		}
		// A created app's id is kept in pendingBizId so loadAppsFromResponse opens it once the
		// reloaded list contains it; when data is null only the list reloads.
		if (resultCode == appCreatedResultCode)
		{
			if (data != null)
			{
				pendingBizId = data.getExtras().getString("bizID");
				AppUtils.saveStringPreference("LastCreatedBizId", "", this);
			}
			loginAdmin();
		}
		// A plain refresh or a theme change reloads the list without opening any app.
		if (resultCode == refreshResultCode || resultCode == RESULT_THEME_CHANGED)
		{
			pendingBizId = "";
			loginAdmin();
		}
	}

	@Override
	protected void onPause()
	{
		// The search view is hidden on pause; onResume then resets the query and shows all apps
		// again.
		searchView.setVisibility(View.GONE);
		super.onPause();
		AppUtils.hideIntercomButton(findViewById(R.id.main_content));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		searchEditText.setText("");
		searchView.setIconified(true);
		filterApps("");
		AppUtils.setupIntercom(findViewById(R.id.main_content));
	}

}
