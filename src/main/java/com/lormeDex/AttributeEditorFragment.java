/*
 * Builds an admin screen for one product with two tabs: a details form and a list of the product's
 * attributes. onCreateView reads the product from the arguments, builds the tab headers, save bar
 * and attribute list, and fills the details form through populateFields from the base form class;
 * the details save reply returns through onResult. Adding or editing an attribute opens a popup
 * where the user sets a name, picks a type from a two-item spinner and edits value rows. Saving
 * posts the attribute through StoreOrderApi, whose reply arrives in onResponse and updates the
 * shared attributes list and its adapter.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.meldeto.AttributeAdapter;
import com.meldeto.ComboAdapter;
import com.admin.elements.BizDataHelper;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.ValueObject;
import com.global.PaptapApplication;
import com.global.ScrollListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;
import com.rarepebble.colorpicker.ColorPickerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInfo;
import devTools.AppUtils;
import ui.objects.ScrollViewExt;

/**
 * Acts as its own click listener for the add row and save button, as the StoreOrderApi callback
 * for attribute saves, and as the scroll listener for the main ScrollViewExt; every header and
 * popup call casts getActivity() to MyApp, so the host activity must be one.
 */
public class AttributeEditorFragment extends BaseFormFragment implements View.OnClickListener, StoreOrderApi.Callback, ScrollListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		rootView = inflater.inflate(R.layout.admin_preview_product_fragment, container, false);
		this.container = container;
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle data = getArguments();
		// The arguments must carry a PTProductObject under "product_data"; a record id of "0"
		// marks a product not yet saved, and in that case the "title" argument is shown in the
		// header instead of the product name.
		product = (PTProductObject) data.getSerializable("product_data");
				
		((MyApp)getActivity()).setHeaderButtons(false, true);
		((MyApp)getActivity()).setHeaderTitle(product.getRecordId().equals("0") ? data.getString("title") : product.getProductName());
		
		// Same spacer sizing that showSaveBar reapplies whenever a tab other than the attributes
		// tab is shown.
		applySpaceHeight();

		((MyApp)getActivity()).headerAction.setVisible(false);
		((MyApp)getActivity()).updateHeader();

		tabHost = (TabHost) rootView.findViewById(R.id.tabHost);
		tabHost.setup();

		// Tab 0 holds the details form and tab 1 the attribute options; index 1 is also hard-wired
		// in hideAllSections, populateProductDetails and onResult.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("details");
		spec1.setContent(R.id.tabDetails);
		spec1.setIndicator(createTabIndicator(getResources().getString(R.string.menu_label_397)));
		tabHost.addTab(spec1);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("options");
		spec2.setContent(R.id.tabOptions);
		spec2.setIndicator(createTabIndicator(getResources().getString(R.string.more_options)));
		tabHost.addTab(spec2);

		// Each tab switch records the new index, resets the base class saving flag and restyles
		// the tab headers and save bar.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{										
				currentTab = tabHost.getCurrentTab();
				
				saving = false;
								
				hideAllSections();
			}
		});
		
		// setCurrentTab does not fire the change listener when the index equals the tab already
		// shown, as on first load with currentTab at 0, so hideAllSections is called directly
		// below to apply the initial styling.
		tabHost.setCurrentTab(currentTab);
			
		hideAllSections();

		// Scroll events of the main ScrollViewExt are delivered to onScrollChanged.
		final ScrollViewExt scrollMain = (ScrollViewExt)rootView.findViewById(R.id.statsScroll);
		scrollMain.setScrollViewListener(this);
		
		// Mark at the end of first loading
		((MyApp)getActivity()).dataChanged = false;

		// setupSaveButton also fills the details form and builds the attribute list, so both exist
		// before the view is returned.
		setupSaveButton();
				
		((MyApp)getActivity()).setHeaderMode(false);
		
		((LinearLayout) rootView.findViewById(R.id.addNewInnerLayout)).setOnClickListener(this);
			
		return rootView;
	}
	
	/**
	 * Only the save bar changes visibility here: on the attributes tab (index 1) it is hidden, on
	 * any other tab it is shown, and then the tab headers are restyled.
	 */
	private void hideAllSections()
	{			
		if (currentTab == 1)
			hideSaveBar();
		else
			showSaveBar();
		
		validateAndSave();
	}
	
	/**
	 * Restyles the tab headers: every header first gets black text at 40% opacity and a
	 * transparent indicator bar, then the current tab's header is set to full opacity with dark
	 * blue text and indicator.
	 */
	private void validateAndSave()
	{
		for (int i = 0; i< tabHost.getTabWidget().getChildCount(); i++)
		{
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView);
			tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
			tv.setAlpha(0.4f);
			((LinearLayout) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(Color.TRANSPARENT);
		}

		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(R.id.textView); 
		tv.setAlpha(1.0f);
		tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
		((LinearLayout) tabHost.getCurrentTabView().findViewById(R.id.indicator)).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));					
	}

    /**
     * Inflates one tab header and gives it half the screen width so the two tabs share the row; a
     * 1080-pixel-wide screen gives each header 540 pixels. The cast requires container to produce
     * FrameLayout layout params.
     */
    private View createTabIndicator (String label)
    {
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_no_img, container, false);
        
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
        params.width = DeviceInfo.screenWidth / 2;
        
        TextView textView = (TextView) tabIndicator.findViewById(R.id.textView);
        textView.setTypeface(openSansSemiboldFont);
        textView.setText(label);
        
        return tabIndicator;
    }
    
	private void setupSaveButton()
	{
		// Save button
		LinearLayout bottomButton = (LinearLayout)rootView.findViewById(R.id.btn_save_form);
		bottomButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
		bottomButton.setOnClickListener(this);
		// On a finger lift, a button that does not hold focus is clicked directly; returning false
		// still lets the view's own touch handling run.
		bottomButton.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
						if (!v.hasFocus())
							v.performClick();
					return false;
				}
			});
				
		populateProductDetails();
		setupAttributeList();
	}
	
	private void populateProductDetails()
	{
		// formAction is the key onResult switches on when the details reply arrives.
		formAction = "productDetails";
		saveAction = "setProductDetails";
		
		LinearLayout formContent = (LinearLayout) rootView.findViewById(R.id.tabHomeContent);
		populateFields(product, formContent);
		
		// New product: the attributes tab stays disabled
		if (product.getRecordId().equals("0")) {
			((TextView)rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
			// The attributes tab stays unselectable until onResult stores the new record id and
			// re-enables it, since attributes are saved against product_id.
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		}
	}
	
	/**
	 * Set by the adapter callback whenever a row is acted on; onAttributeSaved uses selectedIndex
	 * to overwrite that entry after an edit.
	 */
	private int selectedIndex;
	private AttributeObject selectedAttribute;

	private void setupAttributeList()
	{
		// The same list reference is handed to the adapter and later appended to in
		// onAttributeSaved before notifyDataSetChanged is called.
		attributes = product.getAttrebutes();
		attributeAdapter = new AttributeAdapter(getActivity(), attributes, R.layout.attributes_admin_selector, new AttributeAdapter.OnAttributeActionListener()
			{
				@Override
				public void onAttributeAction(AttributeObject attribute, int attNo, String actionFlag)
				{					
					// Adapter reported an error
					if (attNo == -1)
					{
			            // An attNo of -1 signals an error; actionFlag is then treated as a string
			            // resource name, and when no such resource exists (id 0) the raw flag text
			            // is shown instead.
			            int msgResourceId = getActivity().getResources().getIdentifier(actionFlag, "string", getActivity().getPackageName());
						AppUtils.showToastAutoDismiss(getActivity() , (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), msgResourceId != 0 ? getResources().getString(msgResourceId) : actionFlag, "error", false);
					}
					else
					{
						// Mark the selected attribute and attribute index to be used in editing (if edited) or saving in order to save at proper array index
						selectedAttribute = attribute;
						selectedIndex = attNo;
						
						// Only the "deleted" and "editAttribute" flags trigger anything here; any
						// other flag just records the selection.
						if (actionFlag.equals("deleted"))
							AppUtils.showSnackbar(rootView, getResources().getString(R.string.attribute_deleted));
							
						if (actionFlag.equals("editAttribute"))
							showAttributePopup(attribute);
					}
				}
			});

		attributeList = (RecyclerView) rootView.findViewById(R.id.listDates);
		attributeList.setLayoutManager(new LinearLayoutManager(getContext()));
		attributeList.setAdapter(attributeAdapter);
		
		attributeList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// At the top of the list (offset 0) the shade fades out and the header resets; any
				// other offset goes to onStatusChanged, matching how onScrollChanged treats the
				// main scroll view.
				if (recyclerView.computeVerticalScrollOffset() == 0)
				{	
					fadeOutShade();
					onReset();
				}
				else
				{
					populateForm();
					onStatusChanged(recyclerView.computeVerticalScrollOffset());
				}
			}
		});
		
		// No attributes found
		if (attributes.size() == 0)
		{
			// The empty-state view replaces the list; onAttributeSaved switches them back after
			// the first successful save.
			rootView.findViewById(R.id.listDates).setVisibility(View.GONE);
			rootView.findViewById(R.id.noDates).setVisibility(View.VISIBLE);
		}
		
	    AppUtils.setTint(((ImageView) rootView.findViewById(R.id.addImage)), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
	}
	
	private void hideSaveBar()
	{
		// Passes 1 to setSpaceHeight while the bar is hidden; showSaveBar undoes this through
		// applySpaceHeight.
		setSpaceHeight(1);
		rootView.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
		rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
	}
	
	private void showSaveBar()
	{
		applySpaceHeight();
				
		rootView.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * These refer to views of the attribute popup currently open and are reassigned on every
	 * showAttributePopup call.
	 */
	LinearLayout optionsList;
	LinearLayout popupLayout;
	Spinner typeSpinner;

	AttributeAdapter attributeAdapter = null;
	int currentTab = 0;
	private String savedTitle = "";
	boolean changed = false;
	ScrollView attributeScroll;

	/**
	 * Opens a non-cancelable popup for adding (attribute id 0) or editing an attribute, inflates
	 * one row per existing value, and wires the type spinner, the add-row button and the OK
	 * button, which passes this same attribute object to saveAttribute.
	 */
	private void showAttributePopup(final AttributeObject attribute)
	{
		((MyApp)getActivity()).openPopup("", false);
		((MyApp)getActivity()).popupCancelable = false;
		
		LinearLayout frame = (LinearLayout)getActivity().findViewById(R.id.popupData);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		popupLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_attribute, frame, true);
		
		if (attribute.getAttributeId() == 0)
			((TextView)popupLayout.findViewById(R.id.header)).setText(getResources().getString(R.string.add_attribute));
		else
			((TextView)popupLayout.findViewById(R.id.header)).setText(getResources().getString(R.string.edit_attribute));
		
		attributeScroll = (ScrollView) popupLayout.findViewById(R.id.attributeScroll);
		
		// Spinner change 
		typeSpinner = (Spinner)popupLayout.findViewById(R.id.spinnerBox);
		typeSpinner.setFocusableInTouchMode(true);
		typeSpinner.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
						if (!v.hasFocus())
							v.performClick();
					return false;
				}
			});
		typeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{				
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
				}
			});

		try {
		    // Reaches the Spinner's private mPopup field by reflection to set the dropdown height
		    // to 800 pixels; if the field is missing, inaccessible or not a ListPopupWindow, the
		    // exception is caught and the default popup height stays.
		    Field popup = Spinner.class.getDeclaredField("mPopup");
		    popup.setAccessible(true);
	
		    // Get private mPopup member variable and try cast to ListPopupWindow
		    android.widget.ListPopupWindow popupWindow = (android.widget.ListPopupWindow) popup.get(typeSpinner);
		    popupWindow.setHeight(800);
		} catch (NoClassDefFoundError ncdfe) {
		    // silently fail...
		} catch (ClassCastException cce) {
		    // silently fail...
		} catch (IllegalAccessException e) {
		    // silently fail...
		} catch (NoSuchFieldException e) {
		    // silently fail...
		}
		
		// Tints the spinner with the color stored under the "appManagerColor" preference;
		// Color.parseColor throws if that value is not a valid color string.
		typeSpinner.getBackground().setColorFilter(Color.parseColor(AppUtils.getPreference("appManagerColor")), PorterDuff.Mode.SRC_ATOP);
		Drawable drawable = ContextCompat.getDrawable(PaptapApplication.getAppContext(), R.drawable.spinner_background);
		drawable.setColorFilter(ContextCompat.getColor(PaptapApplication.getAppContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
		typeSpinner.setPopupBackgroundDrawable(drawable);
		
		// Type id "21" maps to the first spinner item (color) and any other type to the second
		// (textual), matching the order the two items are added below.
		int selectionIndex = attribute.getAttributeType().equals("21") ? 0 : 1; 

		// Prepare spinner
		ArrayList<PTComboElement> spinnerMap = new ArrayList<PTComboElement>();
		
		PTComboElement typeOption = new PTComboElement();						
		typeOption.setId("21");
		typeOption.setValue(getResources().getString(R.string.color));
		spinnerMap.add(typeOption);
		
		typeOption = new PTComboElement();						
		typeOption.setId("22");
		typeOption.setValue(getResources().getString(R.string.textual));
		spinnerMap.add(typeOption);
				
		final ComboAdapter comboAdapter = new ComboAdapter(getActivity(), spinnerMap, selectionIndex);
	
		typeSpinner.setAdapter(comboAdapter);
		typeSpinner.setSelection(selectionIndex);
		// A real change of type discards all value rows and the attribute's values, stores the new
		// type id and restarts local row numbering at 1, since color rows and text rows are built
		// differently.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				// When spinner is shown initially in OnCreate, the method "onItemSelected" is called once initially,
				// To override this behavior, the first flag is added to skip this first call
				boolean firstCallPending = true;
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{	
					if (!firstCallPending)
					{
						comboAdapter.selectedPosition = position;
						optionsList.removeAllViews();
						attribute.clearValues();
						attribute.setAttributeType(((PTComboElement) parent.getItemAtPosition(position)).getId());
						nextPropertyId = 1;
					}
					
					firstCallPending = false;
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
		((EditText)popupLayout.findViewById(R.id.attributeName)).setText(attribute.getName());

	    AppUtils.setTint(((ImageView) popupLayout.findViewById(R.id.addImage)), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
		optionsList = (LinearLayout)popupLayout.findViewById(R.id.optionsList);

		// Fill options
		for (final ValueObject value : attribute.getValues())
		{
			// Rows for stored values are tagged "property_" plus the value id, which
			// deleteProperty uses with findViewWithTag to find the row to remove.
			final RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
			newRow.setTag(String.format("property_%s", value.getValId()));

			final LinearLayout colorView = (LinearLayout) newRow.findViewById(R.id.color);
			
			// For color attributes the value data must be a string Color.parseColor accepts;
			// tapping the swatch opens the picker for that value.
			if (attribute.getAttributeType().equals("21"))
			{
				// Set color background value
				colorView.setBackgroundColor(Color.parseColor(value.getValData()));
				
				colorView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							showColorPicker(value, colorView);
						}
					});
			}
			else
			{
				newRow.findViewById(R.id.border).setVisibility(View.GONE); // Hide color preview border
			}

			// The swatch tag carries the string that saveAttribute sends as property_color; for
			// text attributes it simply holds the stored value data.
			colorView.setTag(value.getValData());
			((EditText) newRow.findViewById(R.id.propertyName)).setText(value.getValName());

			ImageView deleteProperty = (ImageView) newRow.findViewById(R.id.deleteProperty);
			// The delete tag is a pair: "0" marks a stored value and is followed by its value id,
			// so deleting it asks for confirmation first.
			deleteProperty.setTag(new String[] { "0", String.valueOf(value.getValId()) });
			AppUtils.setTint(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
			deleteProperty.setOnClickListener(clicked -> deleteProperty(clicked));

			optionsList.addView(newRow);
		}

		((LinearLayout) popupLayout.findViewById(R.id.addNewAttribute)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The new ValueObject is never added to the attribute; its color reaches the
					// server only through the swatch tag that saveAttribute reads.
					final ValueObject newValue = new ValueObject();
				
					final RelativeLayout newRow = (RelativeLayout) inflater.inflate(R.layout.admin_propert_color_element, optionsList, false);
					// New rows are tagged with nextPropertyId and get a delete tag starting with
					// "1", so deletion skips the dialog and saveAttribute sends them with
					// property_id "0".
					newRow.setTag(String.format("property_%s", nextPropertyId));

					ImageView deleteProperty = (ImageView) newRow.findViewById(R.id.deleteProperty);
					deleteProperty.setTag(new String[] { "1", String.valueOf(nextPropertyId) });
					AppUtils.setTint(deleteProperty, ContextCompat.getColor(getContext(), R.color.red));
					deleteProperty.setOnClickListener(clicked -> deleteProperty(clicked));
					
					final LinearLayout colorView = (LinearLayout) newRow.findViewById(R.id.color);
					colorView.setTag(newValue.getValData());

					if (attribute.getAttributeType().equals("21"))
					{
						// For color attributes the picker opens immediately so the new row starts
						// with a chosen color.
						showColorPicker(newValue, colorView);

						colorView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								showColorPicker(newValue, colorView);
							}
						});
					}
					else
					{
						newRow.findViewById(R.id.border).setVisibility(View.GONE); // Hide color preview border
					}

					optionsList.addView(newRow);		
					// Scrolls past the current bottom plus 100 dp, converted to pixels, so the
					// newly added row comes into view.
					attributeScroll.smoothScrollTo(0, attributeScroll.getBottom() + AppUtils.dpToPx(100));
					
					nextPropertyId++;
				}
			});
		
		// Save
		ImageView ok = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
		ok.setVisibility(View.VISIBLE);
		AppUtils.setTint(ok, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
	    AppUtils.setTint(((ImageView) getActivity().findViewById(R.id.btnClosePopUp)), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vieww)
			{
				saveAttribute(attribute);
			}
		});
	}

	/**
	 * Rebuilds the attribute from the popup: clears its old values, then reads every option row
	 * into a JSON array of property_id, property_color and property_name entries. The name must be
	 * non-blank after trimming and each option name non-empty without trimming; failing fields get
	 * a red background, a toast is shown and nothing is sent. Otherwise the request carries
	 * product_id, attribute_id, name, selected type id and the array.
	 */
	private void saveAttribute(AttributeObject attribute)
	{
		// Clear attribute values array
		attribute.clearValues();
	
		JSONArray jsonArray = new JSONArray();
		boolean validate = true;
	
		// Validate attribute name
		EditText attName = ((EditText)popupLayout.findViewById(R.id.attributeName));
		
		if (attName.getText().toString().trim().isEmpty())
		{
			((LinearLayout)attName.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
			validate = false;
		}
		else
			((LinearLayout)attName.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
		
		// Options list
		int optionsCount = optionsList.getChildCount();
		
		for (int i=0; i< optionsCount; i++)
		{
			View optionDetails = optionsList.getChildAt(i);
				
			// To check if this is the newly added option or not
			ImageView deleteIcon = (ImageView) optionDetails.findViewById(R.id.deleteProperty);
			String[] data = ((String[])deleteIcon.getTag());
			
			LinearLayout colorPreview = (LinearLayout) optionDetails.findViewById(R.id.color);
	
			EditText propertyName = (EditText) optionDetails.findViewById(R.id.propertyName);
	
			JSONObject optionJson = new JSONObject();
			
			try
			{
				// A stored row tagged {"0","42"} is sent with property_id "42", while a new row
				// tagged {"1","3"} is sent with "0", so local row numbers never reach the server.
				optionJson.put("property_id", data[0].equals("1") ? "0" : data[1]); // new option has id = 0
				optionJson.put("property_color", colorPreview.getTag().toString());
				optionJson.put("property_name", propertyName.getText().toString());
	
				jsonArray.put(optionJson);
			}
			catch (Exception e1)
			{
				ThrowableExtension.printStackTrace(e1);
			}
			
			// Validate or update validation markup
			if (propertyName.getText().toString().isEmpty())
			{
				((LinearLayout)propertyName.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
				validate = false;
			}
			else
				((LinearLayout)propertyName.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
		}
	
		if (!validate)
		{
			AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
		}
		else
		{
			JSONObject jobj = new JSONObject();
			
			try
			{
				// Check if this is added or edited attribute
				isEditingAttribute = (attribute.getAttributeId() == 0) ? false : true;
				
				jobj.put("product_id", product.getRecordId());
				jobj.put("attribute_id", attribute.getAttributeId());
				jobj.put("attribute_name", attName.getText().toString());
				
				// Set attribute name in the attribute object to remain in view list as it was edited
				attribute.setAttributeName(attName.getText().toString());
				
				jobj.put("attribute_type", ((PTComboElement)typeSpinner.getItemAtPosition(typeSpinner.getSelectedItemPosition())).getId());

				// Set attribute type in the attribute object to remain in view list as it was edited
				attribute.setAttributeType(((PTComboElement)typeSpinner.getItemAtPosition(typeSpinner.getSelectedItemPosition())).getId());
				
				jobj.put("data", jsonArray);
			} 
			catch (Exception e1) {}
			
			((MyApp)getActivity()).showProgress("");
			// The reply is handled in onResponse, which hides this progress indicator and passes a
			// code 7 result to onAttributeSaved.
			new StoreOrderApi(getActivity(), this).saveAttributes(((MyApp)getActivity()).appData.getBizId(), DeviceInfo.toQueryString(jobj, true));
		}
	}
	
	// Remove deleted property
	private void deleteProperty(final View view)
	{
		// Locally added rows (tag "1") are removed at once; stored rows only after the user
		// confirms. Only the row view is removed in both cases; the value drops out on the next
		// save because saveAttribute rebuilds the values from the remaining rows.
		final String[] tag = (String[]) view.getTag();
			
		// Action required for local adding
		if (tag[0].equals("1"))
		{
			View propView = optionsList.findViewWithTag(String.format("property_%s", tag[1]));
			optionsList.removeView(propView);
		}
		else // action needed for server-saved deleting 
		{
	        new AlertDialog.Builder(getActivity())
	        .setTitle(getActivity().getResources().getString(R.string.delete_variation))
	        .setMessage(getActivity().getResources().getString(R.string.confirm_delete_variation))
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		    			View propView = optionsList.findViewWithTag(String.format("property_%s", tag[1]));
		    			optionsList.removeView(propView);
		            }
		        })
	        .setNegativeButton(android.R.string.no, null).show();
		}
	}
	
	/**
	 * Shows the in-popup color picker in place of the popup header, starting from the value's
	 * current color. Cancel only restores the header; OK also paints the swatch and stores the new
	 * color.
	 */
	private void showColorPicker(final ValueObject value, final LinearLayout colorView)
	{
		final RelativeLayout colorLayout = (RelativeLayout) popupLayout.findViewById(R.id.colorWrapper);
		
		getActivity().findViewById(R.id.popupHeader).setVisibility(View.GONE);
		colorLayout.setVisibility(View.VISIBLE);
		
		ImageView closeColor = (ImageView) popupLayout.findViewById(R.id.btnCloseColor);
		ImageView okColor = (ImageView) popupLayout.findViewById(R.id.btnOkColor);
		
	    AppUtils.setTint(closeColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
	    AppUtils.setTint(okColor, ContextCompat.getColor(getContext(), R.color.adminBlueDark));

		final ColorPickerView colorPicker = (ColorPickerView) popupLayout.findViewById(R.id.colorPicker);
		colorPicker.setColor(Color.parseColor(value.getValData()));
		
		closeColor.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Close
					getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.GONE);
				}
			});
		
		okColor.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Close
					getActivity().findViewById(R.id.popupHeader).setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.GONE);
	
					// Get color data
					colorView.setBackgroundColor(colorPicker.getColor());
	
					// Save hex data...
					final String hex = String.format("#%06X", (0xFFFFFF & colorPicker.getColor()));
					// The 0xFFFFFF mask drops the alpha byte, so a picked color 0xFF3366CC becomes
					// "#3366CC"; the tag feeds saveAttribute and the value keeps the same string.
					colorView.setTag(hex);
					value.setValData(hex);
				}	
			});
	}
	
	ArrayList<AttributeObject> attributes;
	PTProductObject product;
	TabHost tabHost;

	RecyclerView attributeList;
	boolean isEditingAttribute;
	
	/**
	 * Local numbering for rows added in the popup; it is reset to 1 when the type changes, but not
	 * when a new popup opens.
	 */
	int nextPropertyId = 1;
	
	/**
	 * A code "1" reply either overwrites the entry at selectedIndex with the returned name, type
	 * and values, or builds a new attribute from the returned id and appends it. It then marks the
	 * activity data as changed, closes the popup, refreshes the preview and list, and shows the
	 * list instead of the empty view. Any other code shows the message as a resource name or raw
	 * text; a missing reply key is caught and logged.
	 */
	private void onAttributeSaved(JSONObject jsonObj)
	{
		try
		{
			if (jsonObj.getString("code").equals("1"))
			{
				if (isEditingAttribute)
				{
					attributes.get(selectedIndex).clearValues(); // Clear old attribute values
					attributes.get(selectedIndex).setAttributeName(jsonObj.getString("name")); // Set new attribute name
					attributes.get(selectedIndex).setAttributeType(jsonObj.getString("type"));
					attributes.get(selectedIndex).parseValues(jsonObj.getJSONArray("values"));  // Set new values content
				} 
				else
				{
					AttributeObject att = new AttributeObject();
					att.setId(jsonObj.getInt("id"));
					att.setAttributeName(jsonObj.getString("name"));
					att.setAttributeType(jsonObj.getString("type"));
					att.parseValues(jsonObj.getJSONArray("values"));
					
					attributes.add(att);
				}
				
				((MyApp)getActivity()).dataChanged = true;
				((MyApp)getActivity()).closePopup();
				((MyApp)getActivity()).refreshPreview();
				AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
				attributeAdapter.notifyDataSetChanged();
				
				rootView.findViewById(R.id.listDates).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.noDates).setVisibility(View.GONE);
			}
			else
			{
	            int msgResourceId = getActivity().getResources().getIdentifier(jsonObj.getString("message"), "string", getActivity().getPackageName());
				AppUtils.showToastAutoDismiss(getActivity() , (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), msgResourceId != 0 ? getResources().getString(msgResourceId) : jsonObj.getString("message"), "error", false);
			}
		}
		catch (JSONException e1)
		{
			ThrowableExtension.printStackTrace(e1);
		}		
	}

	@Override
	public void onDetach()
	{
		// Restores the activity header that onCreateView changed.
		super.onDetach();
		((MyApp)getActivity()).restoreHeader();
	}
	
	/**
	 * Handles this fragment's own buttons, then always passes the click to the base class. Before
	 * a save click is forwarded, an original-price field holding just "0" is emptied; that field
	 * is found by its "md_original_price" tag and must exist.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.addNewInnerLayout)
		{
			showAttributePopup(new AttributeObject());
		}

		if (view.getId() == R.id.btn_save_form)
		{
			TextView txt = (TextView) rootView.findViewWithTag("md_original_price");
			if (txt.getText().toString().trim().equals("0"))
				txt.setText("");
		}
		
		super.onClick(view);
	}

	/**
	 * Logs every scroll position, then mirrors the list's handling: at y 0 the shade fades and the
	 * header resets, otherwise populateForm runs and y goes to onStatusChanged.
	 */
	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy)
	{		
		Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
		
		if (y == 0)
		{	
			fadeOutShade();
			onReset();
		}
		else
		{
			populateForm();
			onStatusChanged(y);
		}
		
		
		int contentBottom = scrollView.getChildAt(scrollView.getChildCount()-1).getBottom();
		int bottomY = scrollView.getHeight() + scrollView.getScrollY();			
	}

	/**
	 * Replies that arrive after the fragment has left its activity are ignored. Code 0 shows data
	 * as an error message and makes the save button clickable again, code 7 parses data as the
	 * saved attribute JSON, and any other code only hides the progress indicator.
	 */
	@Override
	public void onResponse(int success, Object data)
	{
		if (getActivity() != null)
		{
			((MyApp)getActivity()).hideProgress();
			if (success == 0)
			{
				AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) data, "error", false);
				rootView.findViewById(R.id.btn_save_form).setClickable(true);
			}
			if (success == 7)
			{
				try
				{
					onAttributeSaved(new JSONObject(data.toString()));
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public void onResult(int requestCode, String result)
	{
		// The base class processes the result first; only the "productDetails" form action is
		// handled here.
		super.onResult(requestCode, result);		
		
				try	{
					JSONObject json = new JSONObject(result);
					
					switch (formAction)
					{						
						case "productDetails":
						{
							// On code "1" the button text becomes the update label; for a new
							// product the returned data becomes the record id, is copied into
							// every field of type "value", and the md_head field's post name
							// becomes the header before the attributes tab is enabled and
							// selected. Code "0" shows the server message, looked up as a resource
							// name when one exists; any other code shows a communication error.
							if (json.getString("code").equals("1"))
							{								
								((TextView)rootView.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));
								// New product or update?
								if (product.getRecordId().equals("0"))
								{
									product.setRecordId(json.getString("data"));		
									
									for (PTField fld : BizDataHelper.fields)
									{
										if (fld.getType().equals("value"))
											fld.setValue(json.getString("data"));
										
										if (fld.getServerName().equals("md_head"))
											((MyApp)getActivity()).setHeaderTitle(fld.getPostName());
									}
									
									// Next: Show attribute list tab and select it
									tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
									
									// Changing from tab 0 to 1 fires the tab listener, which hides
									// the save bar for the attributes tab.
									currentTab = 1;
									tabHost.setCurrentTab(currentTab);
								}

								AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
							}
							else
							{
								if (json.getString("code").equals("0"))
								{
						            int msgResourceId = getActivity().getResources().getIdentifier(json.getString("message"), "string", getActivity().getPackageName());
									AppUtils.showToastAutoDismiss(getActivity() , (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), msgResourceId != 0 ? getResources().getString(msgResourceId) : json.getString("message"), "error", false);
								} else
									AppUtils.showToastAutoDismiss(getActivity() , (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
							}
						}
						break;
					}															
				} catch (JSONException e1) {
					// A result that is not valid JSON or lacks a key is logged and leaves the
					// screen unchanged.
					ThrowableExtension.printStackTrace(e1);
				}	
	}
}
