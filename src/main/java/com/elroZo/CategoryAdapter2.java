/*
 * Shows a list of categories in a RecyclerView, inflating each row from the layout id given to the
 * constructor and binding one CategoryObject per position. The row whose category id equals
 * selectedCategoryId is drawn in the market's accent color and every other row in black, so
 * callers set market before rows are bound and refresh the list after changing the selection. A
 * tap on a row passes that row's category to the CategoryClickListener.
 */
package com.elroZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.ImageManager;

import java.util.ArrayList;

/*
	Adapter for category list
*/
@SuppressLint({"ParserError", "ParserError"})
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

	private Activity activity;
	public ArrayList<CategoryObject> categories = new ArrayList<>();
	private int layoutResId;
	public boolean loading = false;
	private final CategoryClickListener listener;
	public ImageManager tracker;
	public MarketObject market;
	// Defaults to 0, so no row is highlighted unless some category has id 0.
	public int selectedCategoryId = 0;

	class CategoryViewHolder extends RecyclerView.ViewHolder {

		TextView titleText;

		//Initialize elements
		CategoryViewHolder(View v) {
			super(v);
			titleText = (TextView) v.findViewById(R.id.elementTitle);
		}

		/*
			Fills the view with data and attaches listener
		*/
		void bind(final CategoryObject category, final CategoryClickListener listener, int position) {
			//Add text
			String text = category.getName().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
			// The name was trimmed and its escaped quotes turned back into plain ones, so a stored
			// name like Kid\'s is shown as Kid's.
			titleText.setText(text);

			if(selectedCategoryId==category.getId()){
				titleText.setTextColor(Color.parseColor(market.getAccentColor()));
			}else{
				titleText.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.black)));
			}

			// A new listener is set on each bind because a recycled holder is reused for different
			// categories.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCategoryClick(category);
				}
			});

		}
	}

	public interface CategoryClickListener {
		void onCategoryClick(CategoryObject item);
	}

	public CategoryAdapter2(Activity activity, ArrayList<CategoryObject> categories, int layoutResId,
	                        CategoryClickListener listener) {
		this.activity = activity;
		this.categories = categories;
		this.layoutResId = layoutResId;
		this.listener = listener;
		tracker = new ImageManager(this.activity);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//Create view
		View view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
		return new CategoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		holder.bind(categories.get(position), listener, position);
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

}
