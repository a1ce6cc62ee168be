/*
 * Shows selectable themes in a RecyclerView as images inside a border. The holder's bind pads the
 * first two rows and loads the theme's third file. It colors the border adminBlueDark when the
 * theme's title equals selectedId and white otherwise, then forwards clicks and long presses with
 * the theme. setThemes refills the adapter's list in place and redraws every row.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.biz.dataManagement.AppInfo;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;

import devTools.ImageManager;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter
{
	private ArrayList<AppInfo> themes;
	private Activity activity;
	private final ThemeClickListener clickListener;
	private final ThemeLongClickListener longClickListener;
	private int layoutId;
	public ImageManager imageLoader;
	public String initialId="0";
	/**
	 * This is compared with each theme's title, not with an id; the empty default matches only a
	 * theme whose title is empty.
	 */
	public String selectedId="";

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder recHolder, int position) { ThemeAdapter.ThemeHolder viewHolder = (ThemeAdapter.ThemeHolder) recHolder; bindViewHolder(viewHolder, position); }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return createHolder(parent, viewType); }

	public ThemeAdapter(Activity activity, ArrayList<AppInfo> themes, int layoutId, ThemeClickListener clickListener, ThemeLongClickListener longClickListener)
	{
		this.themes=themes;
		this.activity=activity;
		this.clickListener=clickListener;
		this.longClickListener=longClickListener;
		this.layoutId=layoutId;
		imageLoader=new ImageManager(activity);
	}

	public ThemeAdapter.ThemeHolder createHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(this.activity).inflate(layoutId, parent, false);
		ThemeAdapter.ThemeHolder myHolder = new ThemeAdapter.ThemeHolder(view);
		return myHolder;
	}

	public void bindViewHolder(ThemeAdapter.ThemeHolder holder, int position)
	{
		AppInfo item = this.themes.get(position);
		holder.bind(item,position, this.clickListener,this.longClickListener);
	}

	@Override
	public int getItemCount() { return this.themes.size(); }

	class ThemeHolder extends RecyclerView.ViewHolder
	{
		ImageView imageView;
		View rootView;
		LinearLayout borderLayout;

		ThemeHolder(View itemView)
		{
			super(itemView);
			rootView=itemView;
			this.imageView=(ImageView)itemView.findViewById(R.id.image);
			this.borderLayout=(LinearLayout)itemView.findViewById(R.id.themeBorder);
		}

		void bind(final AppInfo theme,int index, final ThemeClickListener clickListener,final ThemeLongClickListener longClickListener)
		{
			// extra top padding for the first two items
			if(index==0 || index==1)
			{
				// setPadding takes pixels, so this is 170 px on positions 0 and 1. Other positions
				// are reset to 0 because rows are recycled.
				rootView.setPadding(0,170,0,0);
			}
			else
			{
				rootView.setPadding(0,0,0,0);
			}

			// The file at index 2 is both stored as the tag and loaded, so every theme needs at
			// least three files or get throws.
			this.imageView.setTag(theme.getFiles().get(2));
			Picasso.with(activity).load(theme.getFiles().get(2)).into(this.imageView);
			if(theme.getTitle().equals(selectedId))
			{
				borderLayout.setBackgroundColor(activity.getResources().getColor(R.color.adminBlueDark));
			}
			else
			{
				borderLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
			itemView.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					clickListener.onThemeClick(theme);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					longClickListener.onThemeLongClick(theme);
					// This consumes the long press, so no click follows when the finger lifts.
					return true;
				}
			});
		}
	}

	public interface ThemeClickListener { void onThemeClick(AppInfo theme); }
	public interface ThemeLongClickListener { void onThemeLongClick(AppInfo theme); }

	/**
	 * Clears and refills the same list object passed to the constructor, so the caller's list
	 * changes as well. If values is that very list, clear empties it before addAll and the adapter
	 * ends up empty.
	 */
	public void setThemes(ArrayList<AppInfo> values)
	{
		this.themes.clear();
		this.themes.addAll(values);
		notifyDataSetChanged();
	}
}
