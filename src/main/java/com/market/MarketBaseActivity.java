/*
 * Abstract base activity for the market screens. It builds the shared screen frame in
 * setContentView: tab labels tinted with the accent colour of marketData, a loading overlay with a
 * spinning progress bar, and a slide-up pack menu added to the root view. marketData must be set
 * before setContentView runs, because that method reads it at once. Every tab, menu and search
 * action restarts Main with a "layout" string and the serialized marketData, and currentLayout
 * stops a screen from relaunching itself. Closing the menu runs animateMenuClose, then
 * removeMenuItemsAnimated for each item, then the bottom_down slide, and only then
 * handleMenuSelection.
 */
package com.market;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.MarketObject;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.ShortcutHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MarketBaseActivity extends FragmentActivity {
	/**
	 * Holds the activity only through a weak reference. Each message it handles hides the loading
	 * overlay, and some codes do more.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);
	/**
	 * Position of the tapped pack menu item. btn_menu_click resets it to -1, so a menu closed
	 * without a tap reaches the default case and opens nothing.
	 */
	private int selectedMenuItem;
	/**
	 * Text that the handler shows in an error toast when it gets message code 0.
	 */
	public String errorMessage;
	/**
	 * URI that handleImageResult uses for request code 4 when the result is RESULT_OK.
	 */
	public Uri pendingPhotoUri;
	public BizDataManager dataManager;
	public LinearLayout loadingOverlay;
	public ProgressBar loadingProgressBar;
	public ProgressDialog progressDialog;
	public Typeface regularFont, boldFont;
	public MarketObject marketData;
	public ImageManager imageLoader;
	public ImageView selectedImageView = null;
	public String fallbackTitle = "";
	/**
	 * Compared against "featured", "cupons", "nearme", "feed", "category", "favorites", "settings"
	 * and "searchlist" to skip relaunching the screen already shown.
	 */
	public String currentLayout = "";
	public String previousLayout = null;
	public boolean leavingScreen = false;
	public boolean menuActive = false;
	public String bizId;
	private ViewGroup menuPanel;
	private ArrayList<String> menuItems;
	private ArrayAdapter<String> menuAdapter;
	private ListView menuList;
	private RelativeLayout rootContainer;
	/**
	 * Stays 0 until the first global layout pass of rootContainer. It is used as the bottom edge
	 * when the menu panel is laid out.
	 */
	private int screenHeight = 0;
	/**
	 * Set true as soon as the open animation starts, so a second tap during the slide-up goes to
	 * animateMenuClose.
	 */
	private boolean menuOpen = false;
	/**
	 * Index of the next menu item to remove. It counts down from the last item to 0 while the menu
	 * closes.
	 */
	private int menuCurrentIndex = -1;
	public boolean stopped = false;
	public String subtitleToSet = "";
	public String descriptionToSet = "";
	public String titleToSet = "";
	private boolean loaded = false;
	public Bitmap placeholderBitmap = null;
	public String searchString = "";
	/**
	 * When true, onBackPressed still marks leavingScreen but does not call super, so back does
	 * nothing.
	 */
	public boolean blockBack = false;

	/**
	 * The layout must contain the five tab labels, loadingOverLayout, mainProgressBarLoading,
	 * container_main and root, or the casts and calls throw. Color.parseColor throws
	 * IllegalArgumentException when the accent colour string cannot be parsed.
	 */
	@Override
	public void setContentView(int layoutResID) {
		boolean isAppetize = AppUtils.getPreference("isAppetize", this).equals("1");
		// Fullscreen is cleared unless the stored preference flag equals "1".
		if (!isAppetize) { getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); }
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctbold.ttf");
		// The views are only found after super inflates the layout, so every findViewById below
		// must come after this call.
		super.setContentView(layoutResID);
		Typeface tf_avant = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctregular.ttf");
		TextView tv = (TextView) findViewById(R.id.textfeatured);
		tv.setText(getResources().getString(R.string.menu_label_124));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf_avant);
		tv = (TextView) findViewById(R.id.textfeed);
		tv.setText(getResources().getString(R.string.menu_label_125));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf_avant);
		tv = (TextView) findViewById(R.id.textnear_me);
		tv.setText(getResources().getString(R.string.menu_label_126));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf_avant);
		tv = (TextView) findViewById(R.id.textcoupons);
		tv.setText(getResources().getString(R.string.menu_label_127));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf_avant);
		tv = (TextView) findViewById(R.id.textmenu);
		tv.setText(getResources().getString(R.string.menu_label_128));
		tv.setTextColor(Color.parseColor(marketData.getAccentColor()));
		tv.setTypeface(tf_avant);
		// The overlay starts visible on every screen. It is hidden later by hideLoadingOverlay,
		// for example from a handler message.
		showLoadingOverlay();
		rootContainer = (RelativeLayout) findViewById(R.id.container_main);
		// The listener removes itself after its first call, so screenHeight is read once, from the
		// first real layout.
		rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { public void onGlobalLayout()  { screenHeight = rootContainer.getHeight(); rootContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); } });
		ViewGroup container = (ViewGroup)findViewById(R.id.root);
		// Inflating with container as parent gives the panel proper layout params, while
		// attachToRoot false lets it be added explicitly below. INVISIBLE, unlike GONE, keeps the
		// panel taking part in layout.
		menuPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.market_pack_menu, container, false);
		menuPanel.setVisibility(View.INVISIBLE);
		menuList = (ListView)menuPanel.findViewById(R.id.pack_menu_list);
		((View)menuPanel.findViewById(R.id.hidden_panel)).setBackgroundColor(Color.WHITE);
		container.addView(menuPanel);
	}

	/**
	 * Needs showLoadingOverlay to have run first, because both fields are null until then.
	 */
	public void hideLoadingOverlay() {
		loadingProgressBar.clearAnimation();
		loadingOverlay.setVisibility(View.GONE);
	}

	public void showLoadingOverlay() {
		loadingOverlay = (LinearLayout) findViewById(R.id.loadingOverLayout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.mainProgressBarLoading);
		// 1440 degrees is four turns over 4000 ms, so one turn per second, pivoting on the centre
		// of the bar.
		Animation rotateAnimation = new RotateAnimation(0.0F, 1440.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setDuration(4000);
		rotateAnimation.setRepeatMode(Animation.INFINITE);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// fillAfter keeps the last rotation applied when the animation is cleared or stops.
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);
		loadingProgressBar.startAnimation(rotateAnimation);
		loadingOverlay.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * The view is inflated with no parent, so the caller must attach it. It uses regularFont,
	 * which is only set once setContentView has run.
	 */
	public View createOfflineView() {
		View viewOffline = getLayoutInflater().inflate(R.layout.offline, null);
		TextView txtOfflineMsg = (TextView)viewOffline.findViewById(R.id.offline_message);
		txtOfflineMsg.setText(getResources().getString(R.string.no_internet));
		txtOfflineMsg.setTypeface(regularFont);
		TextView txtReloadMsg = (TextView)viewOffline.findViewById(R.id.offline_reload);
		txtReloadMsg.setText(getResources().getString(R.string.menu_label_129));
		txtReloadMsg.setTypeface(regularFont);
		
		return viewOffline;
	}

	/**
	 * Reload restarts Main on the same layout with the same marketData and finishes this activity.
	 */
	public void btn_reload_Click(View v) {
		Intent intent = new Intent(this, Main.class);
		Bundle bundle = new Bundle();
		bundle.putString("layout", currentLayout);
		bundle.putSerializable("market_data", marketData);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public void screen_Click(View v) { AppUtils.hideKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken()); }

	@Override
	public void onBackPressed() { leavingScreen = true; if (!blockBack) { super.onBackPressed(); } }

	/**
	 * Measures with UNSPECIFIED specs to get the natural width, starts at width 0, and grows
	 * linearly. Duration is the pixel width divided by the density, about 1 ms per dp: a width of
	 * 300 px at density 2.0 gives 150 ms.
	 */
	public static void expandWidth(final View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int actualWidth = v.getMeasuredWidth();
		v.getLayoutParams().width = 0;
		v.setVisibility(View.VISIBLE);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the width switches to WRAP_CONTENT, so the view can still
				// resize to later content.
				v.getLayoutParams().width = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int)(actualWidth * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() { return true; }
		};
		animation.setDuration((int)(actualWidth / MarketGlobals.DeviceInfo.density));
		v.startAnimation(animation);
	}
	
	/**
	 * Uses the height from the last measure, so the view must already be laid out; otherwise the
	 * height and the duration are both 0. For example, a height of 200 at t = 0.25 becomes 200 -
	 * 50 = 150, and the view turns GONE at t = 1.
	 */
	public static void collapseHeight(final View v) {
		final int actualHeight = v.getMeasuredHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) { v.setVisibility(View.GONE); } else { v.getLayoutParams().height = actualHeight - (int)(actualHeight * interpolatedTime); v.requestLayout(); };
			}

			@Override
			public boolean willChangeBounds() { return true; }
		};
		animation.setDuration((int)(actualHeight / MarketGlobals.DeviceInfo.density));
		v.startAnimation(animation);
	}
	
	/**
	 * Width counterpart of collapseHeight. It shrinks from the measured width to zero over about 1
	 * ms per dp, then hides the view with GONE.
	 */
	public static void collapseWidth(final View v) {
		final int actualWidth = v.getMeasuredWidth();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().width = actualWidth - (int)(actualWidth * interpolatedTime);
					v.requestLayout();
				}
			}
	
			@Override
			public boolean willChangeBounds() { return true; }
		};
		animation.setDuration((int)(actualWidth / MarketGlobals.DeviceInfo.density));
		v.startAnimation(animation);
	}

	/**
	 * The current module is set to a fixed value whatever is passed in. The target class is
	 * "Layout" plus simpleClassName in a fixed package. If Class.forName fails, the exception is
	 * logged, nothing starts and leavingScreen stays unchanged. Request code 101 comes back to
	 * onActivityResult.
	 */
	public void openModule(String modID, String numMod, String modName, String viewType, String simpleClassName) {
		BizDataManager.AppSettings.setCurrentModule("category.Category");
		try  {
			BizDataManager.AppSettings.bizInfo.setPendingAction("");
			AppUtils.saveStringPreference("fromShortcut", "0", this);
			Bundle extras = new Bundle();
			extras.putString("biz_id", this.bizId);
			extras.putString("biz_num_mod", numMod);
			extras.putString("modID", modID);
			extras.putString("biz_mod_mod_name", modName);
			extras.putString("ms_level_no", "1");
			extras.putString("md_parent", "0");
			extras.putString("ms_view_type", viewType);
			extras.putString("fromMenu", "0");
			// the target activity class is resolved from the layout name
			Intent intent = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", simpleClassName))); 
			intent.putExtras(extras);
			startActivityForResult(intent, 101);
			leavingScreen = true;
		}
		catch (Exception ex) { Log.w("error", ex.getMessage()); }
	}

	/**
	 * NEW_TASK together with CLEAR_TASK wipes the current task, so the new Main becomes its only
	 * activity. Nothing happens when the featured layout is already shown.
	 */
	public void btn_featured_Click(View view) {
		if (!currentLayout.equals("featured")) {
			Intent intent = new Intent(this, Main.class);
			Bundle bundle = new Bundle();
			bundle.putString("layout", "featured");
			bundle.putSerializable("market_data", marketData);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Same restart as the featured tab, for the layout "cupons", spelled as Main expects it.
	 */
	public void btn_coupons_Click(View view) {
		if (!currentLayout.equals("cupons")) {
			Intent intent = new Intent(this, Main.class);
			Bundle bundle = new Bundle();
			bundle.putString("layout", "cupons");
			bundle.putSerializable("market_data", marketData);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Same task-clearing restart, for the "nearme" layout.
	 */
	public void btn_near_me_Click(View view) {
		if (!currentLayout.equals("nearme")) {
			Intent intent = new Intent(this, Main.class);
			Bundle bundle = new Bundle();
			bundle.putString("layout", "nearme");
			bundle.putSerializable("market_data", marketData);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Same task-clearing restart, for the "feed" layout.
	 */
	public void btn_feed_Click(View view) {
		if (!currentLayout.equals("feed")) {
			Intent intent = new Intent(this, Main.class);
			Bundle bundle = new Bundle();
			bundle.putString("layout", "feed");
			bundle.putSerializable("market_data", marketData);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Toggles the pack menu. The panel is laid out by hand from y=150 down to screenHeight. The
	 * list is only filled when the bottom_up animation ends, so the items swing in after the panel
	 * is in place.
	 */
	public void btn_menu_click(View view) {
		menuActive = true;
		selectedMenuItem = -1;
		if (!menuOpen) {
			menuPanel.layout(rootContainer.getLeft(), 150, rootContainer.getRight(), screenHeight);
			menuPanel.setVisibility(View.VISIBLE);
			ImageView closeMenu = (ImageView)menuPanel.findViewById(R.id.closeMenu);
			AppUtils.setTint(closeMenu, Color.parseColor(marketData.getAccentColor()));
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
			bottomUp.setAnimationListener(new  Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					// The order of the three items matches cases 0, 1 and 2 in
					// handleMenuSelection: category, favorites and settings.
					menuItems = new ArrayList<String>() {
						private static final long serialVersionUID = -1773393753338094625L;
						{ 
							add(MarketBaseActivity.this.getResources().getString(R.string.menu_label_141));
							add(MarketBaseActivity.this.getResources().getString(R.string.menu_label_142));
							add(MarketBaseActivity.this.getResources().getString(R.string.menu_label_5));
						}
					};
					menuAdapter = new ArrayAdapter<String>(MarketBaseActivity.this, R.layout.pack_menu_item, android.R.id.text1, menuItems);
					SwingBottomInAnimationAdapter swingAdapter = new SwingBottomInAnimationAdapter(menuAdapter);
					swingAdapter.setAbsListView(menuList);
					// Each list item starts its swing-in animation 80 ms after the previous one.
					if (swingAdapter.getViewAnimator() != null) { swingAdapter.getViewAnimator().setAnimationDelayMillis(80); }
					menuList.setAdapter(swingAdapter);
					menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A tap only records the position. Navigation waits until the whole
							// close sequence has finished.
							selectedMenuItem = position;
							animateMenuClose();
						} 
					});
				}
			});
			menuPanel.startAnimation(bottomUp);
			menuOpen = true;
		} else { animateMenuClose(); }
	}
	
	/**
	 * Unlike the tab buttons, these starts keep this activity on the stack. Case 0 is skipped on
	 * category, subcategory and bizlist screens. Settings starts with request code 1.
	 */
	private void handleMenuSelection() {
		switch (selectedMenuItem) {
		case 0: { 
			if (!currentLayout.equals("category") && !currentLayout.equals("subcategory") && !currentLayout.equals("bizlist")) { 
				Intent intent = new Intent(this, Main.class);
				Bundle bundle = new Bundle();
				bundle.putString("layout", "category");
				bundle.putSerializable("market_data", marketData);
				intent.putExtras(bundle);
				startActivity(intent);
			} 
			break; 
		} 
	    case 1: { 
			if (!currentLayout.equals("favorites")) { 
				Intent intent = new Intent(this, Main.class);
				Bundle bundle = new Bundle();
				bundle.putString("layout", "favorites");
				bundle.putSerializable("market_data", marketData);
				intent.putExtras(bundle);
				startActivity(intent);
			} 
			break; 
		}
	    case 2: { 
			if (!currentLayout.equals("settings")) { 
				Intent intent = new Intent(this, Main.class);
				Bundle bundle = new Bundle();
				bundle.putString("layout", "settings");
				bundle.putSerializable("market_data", marketData);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			} 
			break; 
		}
	    default: { break; } 
		}
	}
			
    /**
     * Removal starts at the last index; with three items that is 2. If the list has no adapter
     * yet, for example when the menu is tapped again during the slide-up, the exception is caught
     * and menuOpen is set back to true.
     */
    private void animateMenuClose()  {
    	menuOpen = false;
    	try {
    		menuCurrentIndex = menuList.getAdapter().getCount() - 1;
    		removeMenuItemsAnimated();
		} catch (Exception ce) { menuOpen = true; }
	}
    
	// removes the menu items one by one from the last, then slides the panel down
	private void removeMenuItemsAnimated() {
		Animation rightAnim = AnimationUtils.loadAnimation(this, R.anim.menu_down);
		// Only indexes below the visible child count have a view to animate. Items without a view
		// are removed at once, and the recursion moves on to the next lower index.
		if(menuCurrentIndex < menuList.getChildCount()) {
			menuList.getChildAt(menuCurrentIndex).startAnimation(rightAnim);
			rightAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					// menuCurrentIndex still points at this item, because the next step only
					// starts from this callback.
					menuItems.remove(menuCurrentIndex);
					menuAdapter.notifyDataSetChanged();
					// Removing index 0 empties the list, so the panel itself slides down.
					if (menuCurrentIndex == 0) {
						Animation bottomDown = AnimationUtils.loadAnimation(MarketBaseActivity.this, R.anim.bottom_down);
						bottomDown.setAnimationListener(new Animation.AnimationListener() { 
							public void onAnimationStart(Animation animation) {}

							public void onAnimationRepeat(Animation animation) {}

							public void onAnimationEnd(Animation animation) {
								menuOpen = false;
								// Moves the panel below the bottom of the root and hides it, ready
								// for the next open.
								menuPanel.layout(rootContainer.getLeft(), rootContainer.getBottom(), rootContainer.getRight(), screenHeight);
								menuPanel.setVisibility(View.INVISIBLE);
								menuActive = false;
								// Runs last, once the menu is fully hidden and menuActive is
								// false.
								handleMenuSelection();
							}
						});
						menuPanel.startAnimation(bottomDown);
					} else { menuCurrentIndex--; removeMenuItemsAnimated(); }
				}
			});
		} else { menuItems.remove(menuCurrentIndex); menuAdapter.notifyDataSetChanged(); menuCurrentIndex--; removeMenuItemsAnimated(); }
	}

	/**
	 * Hides the bottom tab bar.
	 */
	public void hideMenuLayout() { ((LinearLayout)findViewById(R.id.menuLayout)).setVisibility(View.GONE); }

	/**
	 * Hides both the logo frame and the tab bar.
	 */
	public void hideLogoAndMenu() { ((FrameLayout)findViewById(R.id.img_logo)).setVisibility(View.GONE); ((LinearLayout)findViewById(R.id.menuLayout)).setVisibility(View.GONE); }

	/**
	 * Shows the back arrow, tinted with the accent colour. A tap is handled by btn_back_click,
	 * which finishes the activity.
	 */
	public void setupBackButton() {
		ImageView imgButtonBack = (ImageView)findViewById(R.id.imgButtonBack);
		imgButtonBack.setImageResource(R.drawable.back_orange);
		AppUtils.setTint(imgButtonBack, Color.parseColor(marketData.getAccentColor()));
		imgButtonBack.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the search icon.
	 */
	public void hideSearchButton() { ((ImageView)findViewById(R.id.searchButton)).setVisibility(View.GONE); }
	//
	// --- BUTTONS EVENTS ---
	//
	public void btn_back_click(View view) { finish(); }

	/**
	 * Shows the search bar, focuses the field and asks for the soft keyboard. A new listener is
	 * set on each tap, replacing the old one.
	 */
	public void btn_search_click(View view) {
		final LinearLayout searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
		searchLayout.setVisibility(View.VISIBLE);
		final EditText searchField= (EditText) findViewById(R.id.searchString);
		searchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed. Returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					Intent intent = new Intent(MarketBaseActivity.this, Main.class);
					Bundle bundle = new Bundle();
					bundle.putString("search_string", searchField.getText().toString());
					bundle.putString("layout", "searchlist");
					bundle.putSerializable("market_data", marketData);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					// Text is cleared only after it was copied into the bundle.
					searchField.setText("");
					searchLayout.setVisibility(View.GONE);
					// When this screen is already a search list, it finishes, so the new results
					// replace it instead of stacking on it.
					if (currentLayout.equals("searchlist")) { finish(); }
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Hides the keyboard, clears the text and closes the search bar.
	 */
	public void btn_cancel_click(View view) {
		EditText searchField = (EditText) findViewById(R.id.searchString);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		searchField.setText("");
		((LinearLayout)findViewById(R.id.searchLayout)).setVisibility(View.GONE);
	}

	/**
	 * Clears the text only; the search bar stays open.
	 */
	public void btn_cancel_typing_click(View view) { ((EditText) findViewById(R.id.searchString)).setText(""); }

	/**
	 * Sets the About Us header text and tints it with the accent colour.
	 */
	public void setAboutUsHeader(String text) {
		TextView headerText = (TextView)findViewById(R.id.textAboutUsHeader); 
		headerText.setText(text);
		headerText.setTextColor(Color.parseColor(marketData.getAccentColor()));  
	}

	/**
	 * Remembers the tapped ImageView as the target. The pick result comes back with request code
	 * 3, for handleImageResult.
	 */
	public void btn_imgBox_Click(View view) {
		selectedImageView = (ImageView)view;
		
		leavingScreen = true;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select File"), 3);
	}

	/**
	 * Must be called from a subclass's onActivityResult, because the base onActivityResult does
	 * not call it. Code 3 takes the picked URI and code 4 takes pendingPhotoUri; any other code
	 * leaves uri null and does nothing. The file path comes from AppUtils first, then from
	 * uri.getPath().
	 */
	public void handleImageResult(int requestCode,int resultCode,Intent intent){
		
		Uri uri = null;
		switch (requestCode) {
		case 3:
			if (resultCode == RESULT_OK) {
				// Reads intent.getData(), so a RESULT_OK result for code 3 needs a non-null
				// intent.
				uri = intent.getData();
			}
			break;
			
		case 4:
			if (resultCode == RESULT_OK) {
				uri = pendingPhotoUri;
			} else if (resultCode == RESULT_CANCELED) {
				uri = null;
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			} else {
				uri = null;
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
		if (uri != null) {
			try { 
				String path = uri.getPath();
				String filePath = AppUtils.getRealPathFromUri(uri,this);
				if (filePath == null) {
					if (path != null) {
						filePath = path;
					} else  {
						filePath = null;
						Log.e("Bitmap", "Unknown path");
					}
				}
				if (filePath != null) {
					imageLoader = new ImageManager(this);
					// The tag records which file the view shows, set before the load starts.
					selectedImageView.setTag(filePath);
					imageLoader.loadFileImage(filePath, selectedImageView, false, true, 152, 152, 20);
				} 
			} catch (Exception e) {
				// Any failure while resolving or loading the image is logged, and the view keeps
				// its old image.
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}
	}
	/**
	 * Only passes to the superclass. Image results reach handleImageResult only if a subclass
	 * routes them there.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	       super.onActivityResult(requestCode, resultCode, intent);
	}

	//handling messages
	private static class ActivityHandler extends Handler {
        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued; then handleMessage does nothing.
         */
        private final WeakReference<MarketBaseActivity> activityRef; 
        public ActivityHandler(MarketBaseActivity activity) {
        	activityRef = new WeakReference<MarketBaseActivity>(activity);
        }
        /**
         * Every message hides the overlay and dismisses a showing progressDialog. Code 0 also
         * shows errorMessage as an error toast. Code 3 creates a home shortcut for the business,
         * shows a toast, hides the install label and relabels preview.
         */
        public void handleMessage(Message msg) {
        	MarketBaseActivity activity = activityRef.get();
        	if (activity != null) {
        		// hideLoadingOverlay throws when the overlay fields were never set. The catch lets
        		// the dialog dismissal and the code checks still run.
        		try { activity.hideLoadingOverlay(); } catch (Exception ce) { ThrowableExtension.printStackTrace(ce); }
        		if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        		if (msg.what == 0) { AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.errorMessage, "error"); }
        		if (msg.what == 3) {
        			new ShortcutHelper(activity).createShortcut(BizDataManager.AppSettings.bizInfo.getBizName(), BizDataManager.AppSettings.bizInfo.getBizIcon());
        			AppUtils.showToast(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_44),"ok", Toast.LENGTH_SHORT, true);
        			((TextView)activity.findViewById(R.id.bizinfoInstall)).setVisibility(View.GONE);
        			((TextView)activity.findViewById(R.id.bizinfoPreview)).setText(activity.getResources().getString(R.string.menu_label_137));
        		}
        		super.handleMessage(msg);
        	}
        }
    }

	/**
	 * A Scroller that always runs for 750 ms, whatever duration the caller passes, in both
	 * startScroll overloads. It is a non-static inner class, so creating it needs an instance of
	 * this activity.
	 */
	public class FixedDurationScroller extends Scroller {
	    private int scrollDuration = 750;
	    
		public FixedDurationScroller(Context context) { super(context); }
	    
	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) { super.startScroll(startX, startY, dx, dy, scrollDuration); }

	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) { super.startScroll(startX, startY, dx, dy, scrollDuration); }
	}
}
