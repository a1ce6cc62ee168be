/*
 * Shows a single large round button whose icon, texts and action come from the first engagement in
 * the app settings. onCreateView loads and tints the icon, sets the texts, and, when connected,
 * runs initContent. initContent sets the header and logo and builds the layered button drawables
 * and listeners in populateCategories. updateTexts then swaps in the alternate texts when
 * BizMenuActions reports that a coupon can be claimed. A click dispatches either the subtitle
 * action or the regular-text action, depending on the same check.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTEngagement;
import com.global.BizMenuActions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

public class OneButtonFragment extends BizBaseFragment {

	ImageManager imageManager;
	ViewGroup parentContainer;
	TextView centerText;
	TextView bottomText;
	/**
	 * First engagement from the settings; it supplies the icon, all texts and both possible click
	 * actions.
	 */
	PTEngagement buttonConfig;
	boolean loaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(
				R.layout.one_button_layout, container,
				false);
		activity = (Activity) rootView.getContext();
		this.inflater = inflater;
		this.parentContainer = container;
		viewHelper = new DatabaseHelper(activity);
		imageManager = new ImageManager(getActivity());

		ImageView iconHeadMain = (ImageView) rootView.findViewById(R.id.imagePlaceholder);
		String currentTheme = BizDataManager.AppSettings.ThemeColors.getThemeName();

		buttonConfig = BizDataManager.AppSettings.getEngagements().get(0);
		String iconUrl = buttonConfig.getIconUrl();

		if (iconHeadMain != null) {

			// Builds the icon URL from the themeUrl preference, the theme name and the icon path.
			// The SVG is cached under theme/<name> and drawn in the main color at 60 by 60.
			imageManager.loadSvg(String.format("%s/templates/%s/%s", AppUtils.getPreference("themeUrl", getActivity()), currentTheme, iconUrl), iconUrl, iconHeadMain, String.format("theme/%s", currentTheme), BizDataManager.AppSettings.ThemeColors.getMainColor(), 60, 60);
		}

		centerText  = (TextView) rootView.findViewById(R.id.centerText);
		centerText.setText(buttonConfig.getTitle());
		// The center text sits on the filled button, so it uses the contrast color of the main
		// color, while the bottom text below uses the main color itself.
		centerText.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getMainColor())));

		bottomText  = (TextView) rootView.findViewById(R.id.bottomText);
		bottomText.setText(buttonConfig.getText());
		bottomText.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()));

		applyThemeGradient(false);

		// A zero result from checkConnectivity navigates back instead of building the button.
		if (checkConnectivity() != 0) {

			// handle arguments
			readArguments();

			// load initial data
			initContent();

		} else {
			((BizBaseActivity) getActivity()).handleBack(true);
		}

		// Runs after both branches, so the texts are swapped even when the screen is leaving.
		updateTexts();
		return rootView;
	}

	private void initContent() {
		setHeaderText(BizDataManager.AppSettings.getHeaderTitle());
		setupLogo();
		populateCategories();
	}

	/**
	 * Stacks the button from four views: an outer oval ring, a thin filled layer in the main
	 * color, an inner oval ring, and a front fill that takes the touch and click handling.
	 */
	public void populateCategories() {
		// The outer ring shades top to bottom from the main color darkened at 0.98 to darkened at
		// 0.8; with null positions the three stops fall at 0, 0.5 and 1 of the height.
		ShapeDrawable.ShaderFactory outerShader = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				// resize receives the drawable's real size, so the gradient always spans the full
				// height.
				return new LinearGradient(0, 0, 0, height,
						new int[] {AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.98f), AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.98f), AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.8f)},
						null, Shader.TileMode.REPEAT);
			}
		};
		PaintDrawable outerRing = new PaintDrawable();
		outerRing.setShape(new OvalShape());
		outerRing.setShaderFactory(outerShader);

		LinearLayout buttonOuter = (LinearLayout) rootView.findViewById(R.id.baseButton);
		AppUtils.setBackgroundCompat(buttonOuter, outerRing);

		// gradient<rounded> pixel
		LinearLayout buttonPixel = (LinearLayout) rootView.findViewById(R.id.baseButtonpixel);
		// mutate gives this view its own drawable state, so recoloring does not change other views
		// that share the same background resource. The cast requires the layout background to be a
		// GradientDrawable.
		GradientDrawable pixelBackground = (GradientDrawable) buttonPixel.getBackground().mutate();
		pixelBackground.setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()));

		// Same colors in reverse order, running darker at the top, as the opposite of the outer
		// ring.
		ShapeDrawable.ShaderFactory innerShader = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				return new LinearGradient(0, 0, 0, height,
						new int[] {AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.8f), AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.98f), AppUtils.darkenColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getMainColor()), 0.98f)},
						null, Shader.TileMode.REPEAT);
			}
		};
		PaintDrawable innerRing = new PaintDrawable();
		innerRing.setShape(new OvalShape());
		innerRing.setShaderFactory(innerShader);

		LinearLayout buttonInner = (LinearLayout) rootView.findViewById(R.id.baseButtonInner);
		AppUtils.setBackgroundCompat(buttonInner, innerRing);

		//button front
		LinearLayout buttonInnerFill = (LinearLayout) rootView.findViewById(R.id.baseButtonInnerFill);
		AppUtils.setBackgroundCompat(buttonInnerFill, createHeaderDrawable());
		// A press shrinks the button to 97% around its center in 70 ms; release or cancel scales
		// it back to full size in 100 ms. fillAfter holds each end state.
		buttonInnerFill.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ScaleAnimation scale = new ScaleAnimation(1.0f, .97f, 1.0f, .97f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(70);
					AnimationSet pressAnimation = new AnimationSet(false);
					pressAnimation.setFillAfter(true);
					pressAnimation.setFillEnabled(true);
					pressAnimation.addAnimation(scale);
					v.startAnimation(pressAnimation);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ScaleAnimation scale = new ScaleAnimation(1.0f, 1f, 1.0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(100);
					AnimationSet pressAnimation = new AnimationSet(false);
					pressAnimation.setFillAfter(true);
					pressAnimation.setFillEnabled(true);
					pressAnimation.addAnimation(scale);
					v.startAnimation(pressAnimation);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		buttonInnerFill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subtitle holds the action used when a coupon can be claimed, and the regular
				// text holds the fallback action.
				String actionType =  buttonConfig.getSubtitle();
				String openType = buttonConfig.getRegularText();

				BizMenuActions menu = new BizMenuActions(getActivity(), buttonConfig);

				if(menu.canClaimCoupon()){
					// "openModule" opens the module given by the entity id; any other subtitle
					// goes to dispatchAction, and its exceptions are only printed.
					if (actionType.equals("openModule")) {
						handleMenuSelection(buttonConfig.getEntityId());
					} else {
						try {
							menu.dispatchAction(actionType);
						} catch (Exception e) { ThrowableExtension.printStackTrace(e); }
					}
				}else{
					try {
						menu.dispatchAction(openType);
					} catch (Exception e) { ThrowableExtension.printStackTrace(e); }
				}

			}
		});


		((BizBaseActivity) getActivity()).dismissProgress();
	}


	/**
	 * When a coupon can be claimed, replaces the bottom and center texts with the footer text and
	 * regular title, both in the contrast color. This BizMenuActions is also given the fragment
	 * itself.
	 */
	private void updateTexts(){
		BizMenuActions menu = new BizMenuActions(getActivity(), buttonConfig, this);
		if(menu.canClaimCoupon()) {
			bottomText.setText(buttonConfig.getFooterText());
			bottomText.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getMainColor())));

			centerText.setText(buttonConfig.getRegularTitle());
			centerText.setTextColor(Color.parseColor(AppUtils.getContrastColor(BizDataManager.AppSettings.ThemeColors.getMainColor())));
		}
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the screen background each time the fragment returns to the foreground.
		applyBackground();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
