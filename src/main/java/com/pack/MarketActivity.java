/*
 * Base activity for market screens. setContentView nests a subclass layout in a shared frame,
 * builds AppConfig from packId, paints the background and shows a spinning loading overlay until
 * hideLoading runs. It also adds a hidden slide-up menu whose share, rate and contact entries are
 * filled in once the open animation ends. Closing drops the entries one by one from the last,
 * slides the panel down, and only then runs the action of the tapped entry.
 */
package com.pack;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

public abstract class MarketActivity extends FragmentActivity {
	
	protected RelativeLayout marketRoot;
	protected FrameLayout contentFrame;
	
	public AppConfig settings;
	public Typeface bodyFont;
	public Typeface titleFont;
	public String packId;
	public String layoutName = "";
	
	/**
	 * Set true when leaving through the back key or the contact mail intent; nothing in this class
	 * reads it.
	 */
	public boolean leavingApp = false;
	
	public String extraText = null;
	public String fallbackText = "";
	
	public ProgressBar loadingBar;
	public LinearLayout loadingOverlay;	
	
	private RelativeLayout container;
	private boolean menuOpen = false; 
	private ViewGroup menuPanel;
	private ListView menuList;
	private ArrayList<String> menuLabels;
	private ArrayAdapter<String> menuAdapter;
	/**
	 * Position tapped in the menu, or -1 when the menu button toggles it, so a close from the
	 * button runs no action.
	 */
	private int selectedMenu;	
	/**
	 * Height of container_main, taken on its first layout pass; it is 0 until then and serves as
	 * the bottom edge of the menu panel.
	 */
	private int containerHeight = 0;
	/**
	 * Index of the entry being animated away while the menu closes; it counts down to 0.
	 */
	private int menuIndex = -1;
	
	@Override
	public void setContentView(int layoutResID) 
	{
		titleFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");	
		
		try{
			// The given layout is inflated into market_content inside activity_market; any failure
			// here returns before content is set, leaving settings, the background, the loading
			// overlay and the menu all unset.
			this.marketRoot = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.activity_market, null);
			this.contentFrame = (FrameLayout)this.marketRoot.findViewById(R.id.market_content);			 
			this.getLayoutInflater().inflate(layoutResID,contentFrame,true);			
		}catch(Exception e){
			return;
		}
		
		super.setContentView(this.marketRoot);
		// Reads packId, so a subclass must assign it before calling setContentView.
		settings = new AppConfig(packId,this);				
		
		container = (RelativeLayout) findViewById(R.id.container_main);
		
		// Below API 16 the older setBackgroundDrawable is used; from API 21 getDrawable takes a
		// theme argument, passed here as null.
		if (Build.VERSION.SDK_INT < 16){
			container.setBackgroundDrawable(getResources().getDrawable(R.drawable.packbackground));
		}else if (Build.VERSION.SDK_INT < 21) {  
			AppUtils.setBackgroundForView(container,getResources().getDrawable(R.drawable.packbackground));	
		}else { 
			AppUtils.setBackgroundForView(container,getResources().getDrawable(R.drawable.packbackground,null));	
		}							
		
		showLoading();		
		
		// The height is zero until layout, so it is read in a one-shot global layout listener that
		// unregisters itself after its first call.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout() {
	            containerHeight = container.getHeight();
	            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	    });
		//Mobile menu
		ViewGroup root = (ViewGroup)findViewById(R.id.root);			
		// Inflated against root for its layout params but not attached, then added as root's last
		// child and kept invisible until the menu button opens it.
		menuPanel = (ViewGroup)getLayoutInflater().inflate(R.layout.market_pack_menu,root,false);				
		menuPanel.setVisibility(View.INVISIBLE);
		menuList = (ListView)menuPanel.findViewById(R.id.pack_menu_list);						
		View transparentPanel = menuPanel.findViewById(R.id.hidden_panel);
		transparentPanel.setBackgroundColor(Color.WHITE);
		root.addView(menuPanel);
	}
	
	/**
	 * Toggles the menu; either way selectedMenu is reset to -1 first.
	 */
	public void btn_menu_click(View view){
		selectedMenu = -1;		
		if (!menuOpen)
        {
			// The panel is placed from 150 px below the top down to the recorded container height,
			// then slid up.
			menuPanel.layout(container.getLeft(),150,container.getRight(), containerHeight);
			menuPanel.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
			animation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation anim) {					
					// The labels are built after the open animation so the items swing in once the
					// panel is in place; each opening makes a new list and adapter.
					menuLabels = new ArrayList<String>(){
						private static final long serialVersionUID = -1773393753338094625L;

						{ 
				            add(AppConfig.ConfigDefaults.getShareLabel()); 
				            add(AppConfig.ConfigDefaults.getRateLabel());
				            add(AppConfig.ConfigDefaults.getContactLabel());
				        } 
				      }; 
					menuAdapter = new ArrayAdapter<String>(MarketActivity.this, R.layout.pack_menu_item,android.R.id.text1,menuLabels);					
					SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(menuAdapter);                
	                animationAdapter.setAbsListView(menuList);                
	                // Items swing in 50 ms apart.
	                if(animationAdapter.getViewAnimator() != null)
	                	animationAdapter.getViewAnimator().setAnimationDelayMillis(50);						
	            	menuList.setAdapter(animationAdapter);						
	            	menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							// Records the tapped position and starts the close sequence, whose end
							// runs performMenuAction.
							selectedMenu = position;
							closeMenu();								
						}
	            	});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationStart(Animation animation) {}
			
			});
			menuPanel.startAnimation(animation);
	        menuOpen = true;
        }else{
        	closeMenu();
        }
	}
	
	private void closeMenu(){
		menuOpen = false;
		// If the first removal step throws, for instance because menuLabels is still null when the
		// button is pressed again before the open animation ends, menuOpen is set back to true so
		// the next press tries again.
		try{
			//Start removing from the last item
			menuIndex = menuLabels.size() - 1;
			removeMenuItem();
		}
		catch(Exception ex){
			menuOpen = true;
		}
	}	
	
	/**
	 * Recursive close step: it animates the list child at menuIndex, and when that ends it removes
	 * that label, refreshes the adapter and repeats with menuIndex - 1. With three entries it runs
	 * for 2, 1 and 0; after 0 the whole panel plays bottom_down, is moved below the container and
	 * hidden, and the chosen action runs.
	 */
	private void removeMenuItem()
	{
		Animation animation = AnimationUtils.loadAnimation(MarketActivity.this,R.anim.menu_down);		
		menuList.getChildAt(menuIndex).startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation anim) {		
				menuLabels.remove(menuIndex);
				menuAdapter.notifyDataSetChanged();				
				if(menuIndex == 0){							
					Animation animationAux = AnimationUtils.loadAnimation(MarketActivity.this,R.anim.bottom_down);
					animationAux.setAnimationListener(new Animation.AnimationListener(){					 						
							@Override
							public void onAnimationEnd(Animation anim) {
								menuOpen = false;
								menuPanel.layout(container.getLeft(),container.getBottom(),container.getRight(),containerHeight);
								menuPanel.setVisibility(View.INVISIBLE);
								performMenuAction();
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationStart(Animation animation) {}
						});
					menuPanel.startAnimation(animationAux);
				}
				else{
					//Remove the next item
					menuIndex--;
					removeMenuItem();
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
	}	

	/**
	 * Runs the entry chosen in the menu: 0 shares, 1 rates, 2 contacts; any other value, such as
	 * -1, does nothing.
	 */
	private void performMenuAction(){
		String play_url = "";		
		switch(selectedMenu){
				case 0://share				
						try{
							// The store link uses this app's package name; a second link format is
							// chosen when the device check in AppUtils returns true.
							play_url = String.format("https://play.google.com/store/apps/details?id=%s",this.getPackageName());	
							if(AppUtils.isKindleFire())
								play_url = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s",this.getPackageName());
							
							String shareText = AppConfig.ConfigDefaults.getShareText();
												
							// Share text longer than 140 characters is cut with substring(0, 139);
							// shareContent gets the full text and this shortened copy as separate
							// arguments.
							if(!AppConfig.ConfigDefaults.getShareText().equals("") && AppConfig.ConfigDefaults.getShareText().length() > 140)
								shareText = AppConfig.ConfigDefaults.getShareText().substring(0, 139);		
								
							AppUtils.shareContent(this, AppConfig.ConfigDefaults.getShareTitle(),AppConfig.ConfigDefaults.getShareText(), shareText, play_url);		
						}catch(Exception ex){ThrowableExtension.printStackTrace(ex);}catch(OutOfMemoryError ex){System.gc();}				
						break;				
									
						
				case 1://rate
						
						// A market: URI opens the store page for this package through ACTION_VIEW.
						play_url = String.format("market://details?id=%s", getPackageName());
						try {
							Intent rateIntent = new Intent(Intent.ACTION_VIEW);
							rateIntent.setData(Uri.parse(play_url));
			  	    	    startActivity(rateIntent);						
						} catch (Exception ex){ThrowableExtension.printStackTrace(ex);}catch(OutOfMemoryError ex){System.gc();}
						break;
						
				case 2://contact				
						try{
			  	      		Intent sendIntent = new Intent(Intent.ACTION_SEND);
			        		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.ConfigDefaults.getEmailAddress()});	    		    		
			        	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.ConfigDefaults.getEmailSubject());	    		    		
			
							// The message/rfc822 type asks for apps that handle email; when none
							// is installed, ActivityNotFoundException shows an error toast
							// instead.
							sendIntent.setType("message/rfc822");		
							sendIntent.putExtra(Intent.EXTRA_TEXT, "");		
							leavingApp = true;
			            	startActivity(sendIntent);  
						}catch (ActivityNotFoundException ex){
							AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_30), "error");
						}
						break;				
			}	
	}
	
	/**
	 * Needs showLoading to have run first, since both views are looked up there.
	 */
	public void hideLoading()
	{
		loadingBar.clearAnimation();
		loadingOverlay.setVisibility(View.GONE);
	}

	public void showLoading()
	{
		loadingOverlay = (LinearLayout)findViewById(R.id.loadingOverLayout);
    	loadingBar = (ProgressBar)findViewById(R.id.mainProgressBarLoading);
    	
    	// Four full turns about the view's centre over four seconds, one turn per second, repeated
    	// without end; fill-after keeps the last frame if the animation stops.
    	Animation spin = new RotateAnimation(0, 360 * 4, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	spin.setDuration(1000*4);
    	spin.setRepeatMode(Animation.INFINITE);
    	spin.setRepeatCount(Animation.INFINITE);
    	spin.setFillEnabled(true);
    	spin.setFillAfter(true);
    	loadingBar.startAnimation(spin);	    	
		loadingOverlay.setVisibility(View.VISIBLE);		
	}
	
	public View createOfflineView()
	{
		// Offline placeholder with a no-internet message and a reload label, both in the title
		// font.
		View offLineOptions = this.getLayoutInflater().inflate(R.layout.offline, null);
		
		TextView text = (TextView) offLineOptions.findViewById(R.id.offline_message);
		text.setText(getResources().getString(R.string.no_internet));
		text.setTypeface(titleFont);		
		
		TextView reload = (TextView) offLineOptions.findViewById(R.id.offline_reload);
		reload.setText(getResources().getString(R.string.menu_label_129));
		reload.setTypeface(titleFont);		
		
		return offLineOptions;	
	}
	
	public void btn_reload_Click(View v)
	{
		// The restart bundle carries the layout name and the pack id.
		Intent reloadIntent = new Intent(this,PackList.class);			
		Bundle bundle = new Bundle();				
		bundle.putString("layout", layoutName);
		bundle.putString("packid", packId);
		reloadIntent.putExtras(bundle);	  
		// The current activity finishes so the new PackList replaces it instead of stacking above
		// it.
		startActivity(reloadIntent);		
		finish();
	}
	
	public void screen_Click(View view)
	{		
		// Hides the soft keyboard for the window of the tapped view.
		AppUtils.hideKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), view.getWindowToken());		
	}
	@Override 
	public void onBackPressed() {		
		// Marks the exit before the default back handling finishes the activity.
		leavingApp = true;
		super.onBackPressed();		
	}	
	
	public void btn_back_click(View view){
		// Finishes without setting leavingApp, unlike the system back key.
		MarketActivity.this.finish();
	}	
}
