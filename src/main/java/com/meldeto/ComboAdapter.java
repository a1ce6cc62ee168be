/*
 * Supplies spinner rows for combo elements, using one layout for both the closed view and the
 * dropdown. Each row shows the element's value. When showImages is set, a row also shows a picture
 * named by the element's extra data, loaded from a base URL in preferences, or the default avatar.
 * The picture and its border are hidden when the element's id is empty. In the dropdown, the row
 * at selectedPosition gets the manager color and white text, unless that position is 0.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTComboElement;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

public class ComboAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<PTComboElement> elements;
	/**
	 * Per instance, so each adapter holds the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * This is the dropdown row painted as selected; the caller sets it, and position 0 is never
	 * highlighted.
	 */
	public int selectedPosition=0;
	public ImageManager imageLoader;
	public boolean selectionEnabled=false;
	/**
	 * Only the four-argument constructor sets this; while it is false, neither view method touches
	 * the picture or border visibility.
	 */
	private boolean showImages=false;

	public ComboAdapter(Activity activity,ArrayList<PTComboElement> elements,int selectedPosition)
	{
		this.activity=activity;
		this.elements=elements;
		this.selectedPosition=selectedPosition;
		this.inflater= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageManager(this.activity);
	}
	/**
	 * This overload sets image display from showImages.
	 */
	public ComboAdapter(Activity activity,ArrayList<PTComboElement> elements,int selectedPosition,boolean showImages)
	{
		this.activity=activity;
		this.elements=elements;
		this.selectedPosition=selectedPosition;
		this.inflater= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageManager(this.activity);
		this.showImages=showImages;
	}

	@Override
	public int getCount() { return this.elements.size(); }

	@Override
	public Object getItem(int position) { return this.elements.get(position); }

	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		ComboAdapter.ComboHolder holder;
		if (convertView == null)
		{
			// The row is inflated against the parent without attaching, so its layout params fit
			// the spinner and the spinner adds the row itself.
			vi = this.inflater.inflate(R.layout.spinner_form_element, parent, false);
			holder = new ComboAdapter.ComboHolder();
			holder.valueView = (TextView)vi.findViewById(R.id.coboValue);
			// Only the value, border and picture views are cached here; getDropDownView also
			// caches the row container it recolors.
			holder.imageBorder=(LinearLayout)vi.findViewById(R.id.picBorder);
			holder.comboImage=(ImageView)vi.findViewById(R.id.comboImg);
			vi.setTag(holder);
		}
		else
		{
			holder = (ComboAdapter.ComboHolder)vi.getTag();
		}

		if(this.showImages==true)
		{
			holder.imageBorder.setVisibility(View.VISIBLE);
			// The extra data holds a picture file name. It is joined to the base URL from
			// preferences, so base B and name n.jpg give "B/bizImages/n.jpg", and that string is
			// passed with the bare name to chooseUrl. The cast to MyApp, used for the folder
			// argument, requires the activity to be a MyApp.
			String picName=((PTComboElement)this.getItem(position)).getExtraData();
			if(!picName.isEmpty())
			{
				String imageFileName=String.format("%s/bizImages/%s",AppUtils.getPreference("paptapUrl",this.activity),picName);
				String imageFile=AppUtils.chooseUrl(imageFileName,picName);
				this.imageLoader.displayImageForced(imageFile, this.activity, holder.comboImage,String.format("bizImages/%s", ((MyApp)this.activity).appData.getBizId()), 100, 100, false);
			}
			else
			{
				holder.comboImage.setImageResource(R.drawable.avatar);
			}
			// An empty id overrides the VISIBLE set above and hides both the picture and its
			// border.
			if(!((PTComboElement)this.getItem(position)).getId().isEmpty())
			{
				holder.comboImage.setVisibility(View.VISIBLE);
				holder.imageBorder.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.comboImage.setVisibility(View.GONE);
				holder.imageBorder.setVisibility(View.GONE);
			}
		}

		holder.valueView.setText(((PTComboElement)this.getItem(position)).getValue());
		// The closed view always uses the dark text color, whatever is selected.
		holder.valueView.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity,R.color.adminBlack));
		return vi;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		ComboAdapter.ComboHolder holder;
		if (convertView == null)
		{
			vi = this.inflater.inflate(R.layout.spinner_form_element, parent, false);
			holder = new ComboAdapter.ComboHolder();
			holder.valueView = (TextView)vi.findViewById(R.id.coboValue);
			holder.spinnerElement=(LinearLayout)vi.findViewById(R.id.spinnerElement);
			holder.imageBorder=(LinearLayout)vi.findViewById(R.id.picBorder);
			holder.comboImage=(ImageView)vi.findViewById(R.id.comboImg);
			vi.setTag(holder);
		}
		else
		{
			holder = (ComboAdapter.ComboHolder)vi.getTag();
		}
		holder.valueView.setText(((PTComboElement)this.getItem(position)).getValue());

		if(this.showImages==true)
		{
			holder.imageBorder.setVisibility(View.VISIBLE);
			String picName=((PTComboElement)this.getItem(position)).getExtraData();
			if(!picName.isEmpty())
			{
				String imageFileName=String.format("%s/bizImages/%s",AppUtils.getPreference("paptapUrl",this.activity),picName);
				String imageFile=AppUtils.chooseUrl(imageFileName,picName);
				this.imageLoader.displayImageForced(imageFile, this.activity, holder.comboImage,String.format("bizImages/%s", ((MyApp)this.activity).appData.getBizId()), 100, 100, false);
			}
			else
			{
				holder.comboImage.setImageResource(R.drawable.avatar);
			}
			if(!((PTComboElement)this.getItem(position)).getId().isEmpty())
			{
				holder.comboImage.setVisibility(View.VISIBLE);
				holder.imageBorder.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.comboImage.setVisibility(View.GONE);
				holder.imageBorder.setVisibility(View.GONE);
			}
		}

		// The highlight color is parsed from the appManagerColor preference, so Color.parseColor
		// must accept it or it throws IllegalArgumentException.
		if(this.selectedPosition==position && position!=0)
		{
			holder.spinnerElement.setBackgroundColor(Color.parseColor(AppUtils.getPreference("appManagerColor")));
			holder.valueView.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity,R.color.white));
		}
		else
		{
			holder.valueView.setTextColor(android.support.v4.content.ContextCompat.getColor(this.activity,R.color.adminBlack));
			// The reset is needed because views are recycled.
			holder.spinnerElement.setBackgroundColor(Color.TRANSPARENT);
		}
		return vi;
	}

	/**
	 * Cached child views for one spinner row, stored in the row's tag.
	 */
	public static class ComboHolder
	{
		public TextView valueView;
		public LinearLayout spinnerElement;
		public LinearLayout imageBorder;
		public ImageView comboImage;
	}
}
