/*
 * Shows the app's engagement items as up to five animated bubble buttons, one per size code XS, S,
 * M, L and XL. onCreateView binds the five bubble layouts. If the connectivity check passes, it
 * reads the arguments, sets the header and calls populateCategories. That method picks the bubbles
 * from AppSettings.getEngagements(), then paints a shared radial shadow, colours the labels, fills
 * in titles, and attaches click handlers and scale animations. The size code works as the key
 * between a bubble and its item: findItemByType returns the first engagement with that size.
 * onResume calls updateLabels, which rewrites the titles; the XL bubble shows different text when
 * isActionAvailable holds.
 */
package com.jaltaTix;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTEngagement;
import com.biz.dataManagement.BizDataManager.AppSettings;
import com.global.BizMenuActions;
import com.paptap.pt318311.R;
import com.admin.elements.ScheduleApi;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BubblesFragment extends BizBaseFragment  {
	
	/**
	 * There is one layout per bubble size; populateCategories makes visible only those whose size
	 * appears among the engagements.
	 */
	LinearLayout xsLayout;
	LinearLayout smallLayout;
	LinearLayout mediumLayout;
	LinearLayout largeLayout;
	LinearLayout xlLayout;

	/**
	 * These are assigned only in populateCategories, so they stay null until it has run.
	 */
	TextView xsText;
	TextView smallText;
	TextView mediumText;
	TextView largeText;
	TextView xlText;
	TextView xlBottomText;

	ImageManager bubbleHelper;
	/**
	 * Filled in engagement order by populateCategories. It stays null when the connectivity check
	 * fails, which is why updateLabels checks it first. Two engagements with the same size add the
	 * same layout twice.
	 */
	ArrayList<LinearLayout> visibleButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		//assign
		View root = inflater.inflate(R.layout.bubbles_layout, container, false);

		xsLayout = (LinearLayout) root.findViewById(R.id.xsButton);
		smallLayout = (LinearLayout) root.findViewById(R.id.smallButton);
		mediumLayout = (LinearLayout) root.findViewById(R.id.mediumButton);
		largeLayout = (LinearLayout) root.findViewById(R.id.largeButton);
		xlLayout = (LinearLayout) root.findViewById(R.id.xlButton);

		// These are base-class fields; populateCategories later reads rootView and the click
		// handlers use activity.
		rootView = root;
		activity = (Activity) (root.getContext());
		this.inflater = inflater;

		viewHelper = new DatabaseHelper(activity);
		bubbleHelper = new ImageManager(getActivity());

		//check
		int checkStatus = checkConnectivity();
		// A nonzero status loads the bubbles; zero backs out through handleBack(true) without
		// populating anything.
		if (checkStatus != 0)
		{
			readArguments();
			loadBubbles();
		}
		else
		{
			((BizBaseActivity) getActivity()).handleBack(true);
		}
		return root;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Labels are refreshed on every resume because coupon and meeting availability, which
		// drives the XL text, can change while the fragment is away.
		applyBackground();
		updateLabels();
	}

 	private void updateLabels()
	{
		if (visibleButtons == null)
			return;
		for (LinearLayout button: visibleButtons)
		{
			if (button.equals(mediumLayout))
			{
				PTEngagement it = findItemByType("M");
				mediumText.setText(it.getTitle());
			}
			else if (button.equals(largeLayout))
			{
				PTEngagement it = findItemByType("L");
				largeText.setText(it.getTitle());
			}
			else if (button.equals(xlLayout))
			{
				PTEngagement it = findItemByType("XL");
				// When the XL item's action is available it shows its regular title and footer
				// text; otherwise it shows the title and text that populateCategories first set.
				if (isActionAvailable(it))
				{
					xlText.setText(it.getRegularTitle());
					xlBottomText.setText(it.getFooterText());
				}
				else
				{
					xlText.setText(it.getTitle());
					xlBottomText.setText(it.getText());
				}
			}
			else if (button.equals(smallLayout))
			{
				PTEngagement it = findItemByType("S");
				smallText.setText(it.getTitle());
			}
			else if (button.equals(xsLayout))
			{
				PTEngagement it = findItemByType("XS");
				xsText.setText(it.getTitle());
			}

		}
	}

	private void loadBubbles()
	{
		setHeaderText(AppSettings.getHeaderTitle());
		populateCategories();
	}

	public void populateCategories()
	{
		// A new list is built on each call, so repeated calls do not pile up entries.
		visibleButtons = new ArrayList<LinearLayout>();

		//respect sizes and order
		for (int i =0; i< AppSettings.getEngagements().size(); i++)
		{
			// Sizes other than the five codes are skipped, and the list order follows the
			// engagement order.
			switch (AppSettings.getEngagements().get(i).getBubbleSize())
			{
				case "XS":
					visibleButtons.add(xsLayout);
				break;
				case "S":
					visibleButtons.add(smallLayout);
				break;
				case "M":
					visibleButtons.add(mediumLayout);
				break;
				case "L":
					visibleButtons.add(largeLayout);
				break;
				case "XL":
					visibleButtons.add(xlLayout);
				break;
			}
		}

		//create shadow background
		int colors[] = {Color.parseColor("#E6FFFFFF"), Color.parseColor("#B3FFFFFF"), Color.parseColor("#00FFFFFF")};
		// The three colour stops run from mostly opaque white at the centre (0.0), through a
		// lighter white at 0.6, to fully transparent at the edge (1.0).
		float positions[] = {0.0f, 0.6f, 1.0f};
		int dim= 600;
		int sqdim= 300;
		// On a 600x600 bitmap, a circle centred at (300,300) with radius 300 touches all four
		// edges, so the gradient fills the inscribed circle and the corners stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
		RadialGradient gradient = new RadialGradient(sqdim, sqdim, sqdim, colors, positions, Shader.TileMode.CLAMP);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setShader(gradient);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(sqdim, sqdim, sqdim, p);
		BitmapDrawable dgradient = new BitmapDrawable( getResources(), bitmap );

		AppUtils.setBackgroundCompat((LinearLayout) rootView.findViewById(R.id.mainShadow), dgradient);

		//button backgrounds and text contrast color
		String contrast = AppUtils.getContrastColor(AppSettings.themeColors.getMainColor());
		// The contrast colour is derived from the theme's main colour and applied to all six
		// labels, so the text stays readable on the header-coloured bubbles.
		int contrastColor = Color.parseColor(contrast);

		// Each call to createHeaderDrawable gives its bubble its own drawable. All five
		// backgrounds are set, including those of bubbles that stay hidden.
		AppUtils.setBackgroundCompat((LinearLayout) xsLayout.findViewById(R.id.xsButtonBackground), createHeaderDrawable());
		AppUtils.setBackgroundCompat((LinearLayout) smallLayout.findViewById(R.id.smallButtonBackground), createHeaderDrawable());
		AppUtils.setBackgroundCompat((LinearLayout) mediumLayout.findViewById(R.id.mediumButtonBackground), createHeaderDrawable());
		AppUtils.setBackgroundCompat((LinearLayout) largeLayout.findViewById(R.id.largeButtonBackground), createHeaderDrawable());
		AppUtils.setBackgroundCompat((LinearLayout) xlLayout.findViewById(R.id.xlButtonBackground), createHeaderDrawable());

		xsText = (TextView) xsLayout.findViewById(R.id.xsButtonText);
		smallText = (TextView) smallLayout.findViewById(R.id.smallButtonText);
		mediumText = (TextView) mediumLayout.findViewById(R.id.mediumButtonText);
		largeText = (TextView) largeLayout.findViewById(R.id.largeButtonText);
		xlText = (TextView) xlLayout.findViewById(R.id.xlButtonText);
		xlBottomText = (TextView) xlLayout.findViewById(R.id.xlButtonBottomText);
		xsText.setTextColor(contrastColor);
		smallText.setTextColor(contrastColor);
		mediumText.setTextColor(contrastColor);
		largeText.setTextColor(contrastColor);
		xlText.setTextColor(contrastColor);
		xlBottomText.setTextColor(contrastColor);


		//set contents, click handlers etc based on AppSettings
		for (LinearLayout button: visibleButtons)
		{
			// Visibility is only ever switched on here; bubbles not in the list keep whatever
			// visibility the layout gives them.
			button.setVisibility(View.VISIBLE);

			if (button.equals(mediumLayout))
			{
				PTEngagement it = findItemByType("M");
				mediumText.setText(it.getTitle());
			}
			else if (button.equals(largeLayout))
			{
				PTEngagement it = findItemByType("L");
				largeText.setText(it.getTitle());
			}
			else if (button.equals(xlLayout))
			{
				PTEngagement it = findItemByType("XL");
				// At first the XL bubble always shows title and text; updateLabels on resume may
				// replace them with the regular title and footer.
				xlText.setText(it.getTitle());
				xlBottomText.setText(it.getText());
			}
			else if (button.equals(smallLayout))
			{
				PTEngagement it = findItemByType("S");
				smallText.setText(it.getTitle());
			}
			else if (button.equals(xsLayout))
			{
				PTEngagement it = findItemByType("XS");
				xsText.setText(it.getTitle());
			}

			//set click handler
			LinearLayout btn = getButtonFor(button);
			assert(btn!=null);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {

					// The item is looked up at click time from the clicked view's size.
					PTEngagement item = getItemForView(view);

					BizMenuActions actions = new BizMenuActions(activity, BubblesFragment.this);
					actions.setActionParams(item);
					switch(item.getEntityType())
					{
						case "module":
							// Every module except 35 and 32 gets the extra info passed straight
							// through; those two receive a map holding externalId and title
							// instead.
							if (!item.getEntityId().equals("35") && !item.getEntityId().equals("32"))
							{
								openModuleWithData(item.getEntityId(), false, item.getExtraInfo());
							}
							else //these modules get the external id and title as parameters
							{
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("externalId", item.getExtraInfo());
								params.put("title", item.getTitle());
								openModuleWithData(item.getEntityId(), false, params);
							}
							break;
						case "function":
							actions.setShareMessage(item.getFooterText());

							// dispatchAction is tried first. Only when it returns false do
							// WebBrowser and CustomForms fall back to modules 35 and 32 with the
							// same map; any other name does nothing more.
							if (!actions.dispatchAction(item.getRegularText()))
							{
								if (item.getRegularText().equals("WebBrowser"))
								{
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("externalId", item.getExtraInfo());
									params.put("title", item.getTitle());
									openModuleWithData("35", false, params);
								}
								else if (item.getRegularText().equals("CustomForms"))
								{
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("externalId", item.getExtraInfo());
									params.put("title", item.getTitle());
									openModuleWithData("32", false, params);
								}
							}
							break;
						default:
							// Within the default branch only the "engage" type acts; any other
							// type does nothing.
							if (item.getEntityType().equals("engage"))
							{
								// When the action is available, only the "openModule" text opens
								// the module by entity id, and the handler returns either way.
								// Otherwise the regular text goes to dispatchAction. Exceptions on
								// both paths are printed and swallowed.
								if (isActionAvailable(item)) {
									try {
										if (item.getRegularText().equals("openModule")) {
											actions.openModule(AppSettings.getModuleById(item.getEntityId()), "0");
										}
									} catch (Exception e) {
										ThrowableExtension.printStackTrace(e);
									}
									return;
								}

								try {
									actions.dispatchAction(item.getRegularText());
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
							break;
					}

				}
			});

			//animations
			ScaleAnimation scale = new ScaleAnimation((float) 0.1, (float) 1.0, (float) 0.1, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 1.5, Animation.RELATIVE_TO_SELF, (float) 1.5);
			// Each bubble grows from 10% to full size about a pivot at 1.5 times its own width and
			// height. Durations run from 2000 ms for S up to 2700 ms for XL, so the bubbles settle
			// at different times.
			if (button.equals(mediumLayout))
				scale.setDuration(2300);
			else if (button.equals(largeLayout))
				scale.setDuration(2500);
			else if (button.equals(xlLayout))
				scale.setDuration(2700);
			else if (button.equals(smallLayout))
				scale.setDuration(2000);
			else if (button.equals(xsLayout))
				scale.setDuration(2100);

			Interpolator interpolator;
			// The overshoot interpolator carries each bubble past full size before it settles
			// back.
			interpolator = new OvershootInterpolator();
			scale.setInterpolator(interpolator);
			button.startAnimation(scale);
			scale.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}

		((BizBaseActivity) getActivity()).dismissProgress();
	}

	/**
	 * Returns true in only two cases. The first is claimCoupon, when at least one coupon exists
	 * for the business and the first record_id param names a coupon the user holds. The second is
	 * addMeeting, when at least one meeting loads. Every other subtitle, and claimCoupon with no
	 * params, returns false.
	 */
	private boolean isActionAvailable(PTEngagement item)
	{
		if (item.getSubtitle().equals("claimCoupon"))
		{
			if (((BizBaseActivity)activity).queryCoupons(AppSettings.bizInfo.getBizId(), "").size() == 0)
			{
				return false;
			}
			//otherwise - we may have one
			if (item.getParams().size() > 0)
			{
				boolean hasRecord= false;
				// The loop ends at the first param named record_id and returns whether that coupon
				// is held. A param missing paramName throws JSONException, which is logged, and
				// the loop moves on.
				for (int p = 0; p < item.getParams().size(); p++)
				{
					JSONObject paramObj = item.getParams().get(p);
					try
					{
						if (paramObj.getString("paramName").equals("record_id")) //only the record id param is compared
						{
							String targetServerId = paramObj.getString("paramValue");

							//is it in the list?
							BizMenuActions actions = new BizMenuActions(activity, this);
							hasRecord = actions.hasCouponWithId(AppSettings.bizInfo.getBizId(), targetServerId);
							if (hasRecord) //match was found
							{
								return true;
							}
							else
								return false;
						}
					}
					catch (JSONException e)
					{
						ThrowableExtension.printStackTrace(e);
					}
				}
				//no record id param to compare to - action is not available
				if (!hasRecord)
					return false;
			}
		}
		else if (item.getSubtitle().equals("addMeeting"))
		{
			// The meeting list is loaded with false and only its size is checked.
			if (ScheduleApi.loadMeetings(false).size() == 0)
			{
				return false;
			}
			return true;
		}
		//all other cases - not available
		return false;
	}

	/**
	 * Returns the matching field itself, or null when the layout is none of the five.
	 */
	private LinearLayout getButtonFor(LinearLayout button)
	{
		LinearLayout layoutToSet = null;
		if (button.equals(mediumLayout))
			layoutToSet = mediumLayout;
		else if (button.equals(largeLayout))
			layoutToSet = largeLayout;
		else if (button.equals(xlLayout))
			layoutToSet = xlLayout;
		else if (button.equals(smallLayout))
			layoutToSet = smallLayout;
		else if (button.equals(xsLayout))
			layoutToSet = xsLayout;

		return layoutToSet;
	}


	/**
	 * Maps the clicked view back to its size code and returns that size's engagement; the result
	 * is null for any other view.
	 */
	private PTEngagement getItemForView(View view)
	{
		PTEngagement item = null;
		if (view.equals(xsLayout))
			item = findItemByType("XS");
		else if (view.equals(smallLayout))
			item = findItemByType("S");
		else if (view.equals(mediumLayout))
			item = findItemByType("M");
		else if (view.equals(largeLayout))
			item = findItemByType("L");
		else if (view.equals(xlLayout))
			item = findItemByType("XL");

		return item;
	}

	/**
	 * A linear scan over the engagements that returns the first one whose bubble size equals type,
	 * or null when none does. For example, with two "M" items both lookups give the first, so the
	 * second is never shown or clicked.
	 */
	private PTEngagement findItemByType(String type)
	{
		PTEngagement item = null;
		for (int i=0; i < AppSettings.getEngagements().size(); i++)
		{
			item = AppSettings.getEngagements().get(i);
			String itemType = item.getBubbleSize();
			if (itemType.equals(type))
				return item;
		}
		return null;
	}

}
