/*
 * First step of choosing a business category. After a short delay a heading fades in, then the
 * search box, and only then is the category list either redrawn from a cached copy or fetched from
 * the server. Each category is a NamePair whose first value is the id and whose second is the
 * display name. Typing filters by name, and tapping a row stores its id in userName and highlights
 * that row alone. The save button moves on to SelectorFragment only once an id has been chosen,
 * and the soft-input mode is pan while the fragment is attached and resize with a hidden keyboard
 * on leaving.
 */
package com.lormeDex;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.NamePair;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import devTools.AppUtils;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryFragment extends BaseFormFragment implements View.OnClickListener, apiClass.ResultListener {
    /**
     * Holds the category rows; filterCategories clears and refills it.
     */
    LinearLayout categoryList;
    /**
     * Null until the server reply is handled. Once set, later animation ends reuse it instead of
     * fetching again.
     */
    ArrayList<NamePair> categories;
    RelativeLayout searchWrapper;
    EditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored because filterCategories inflates rows with these later, after onCreateView has
        // returned.
        this.inflater=inflater;
        this.container=container;
        rootView = inflater.inflate(R.layout.admin_preview_category_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save_form).setOnClickListener(this);

        rootView.findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.adminBackArrow), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        searchBox = (EditText) rootView.findViewById(R.id.searchCategory);
        searchWrapper = (RelativeLayout) rootView.findViewById(R.id.searchTextWrapper);
        // userName holds the selected category id. Empty means nothing has been chosen yet.
        userName = "";
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.crumb1), ContextCompat.getColor(getContext(), R.color.market_light_gray_color));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.crumb2), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        AppUtils.setTint((ImageView) rootView.findViewById(R.id.searchIcon), ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        // The SRC_IN colour filter paints the search box background in the admin blue.
        searchBox.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.adminBlueDark), PorterDuff.Mode.SRC_IN);

        categoryList = (LinearLayout) rootView.findViewById(R.id.containerView);

        final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // 400 ms after creation the heading is shown and faded in. The end of its animation
        // triggers the next step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.whatTypeCategory).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.whatTypeCategory).startAnimation(fadeInAnimation);
            }
        }, 400L);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A new animation object is loaded for the search box instead of reusing the one
                // that ran on the heading.
                final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                searchWrapper.setVisibility(View.VISIBLE);
                searchWrapper.startAnimation(fadeInAnimation);

                // With a cached list, the rows are rebuilt with an empty filter. Otherwise, if the
                // network is connected, the list is requested with subCategoriesRequestCode as the
                // identifier and onResult fills it. Without a network a toast is shown and the
                // list stays empty.
                if (categories != null) {
                    filterCategories("");
                } else {
                    if (AppUtils.isNetworkConnected(getContext())) {
                        String wsUrl = String.format("%s/api/get_subs.php?1=1", AppUtils.getPreference("paptapUrl", getContext()));
                        new apiClass(BaseFormFragment.subCategoriesRequestCode, CategoryFragment.this, getContext()).execute(wsUrl, null);
                    } else {
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Picasso.with(getContext())
                .load("file:///android_asset/graphics/admin_icon.png")
                .into((ImageView) rootView.findViewById(R.id.adminIcon));

        ((TextView) rootView.findViewById(R.id.bobileText)).setTypeface(avantGardeFont);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The typed text is lowercased here and filterCategories lowercases each name, so
                // matching ignores case. An empty box shows every category.
                String value = editable.toString().toLowerCase();
                filterCategories(value);
            }
        });

        // Pan mode keeps the layout size when the keyboard opens. onDetach and the save path
        // switch back to resize with a hidden keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return rootView;
    }

    /**
     * Rebuilds every row from categories, so any highlight is lost, and the selection is cleared
     * by resetting userName. A name matches when it contains the text anywhere: for the value ban,
     * "Urban Bakery" matches because "urban bakery" contains "ban".
     */
    private void filterCategories(String value) {
        categoryList.removeAllViews();
        userName = "";
        //Show categories filtered by search text
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                NamePair p = categories.get(i);
                if (value.isEmpty() || (!value.isEmpty() && p.getSecond().toLowerCase().contains(value))) {
                    // The container is passed only for layout params; the row is then added to
                    // categoryList.
                    final View v = inflater.inflate(R.layout.admin_preview_category_element, container, false);
                    v.setTag(p);
                    ((TextView) v.findViewById(R.id.categoryNameText)).setText(p.getSecond());
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id is read back from the row's tag, which holds its NamePair.
                            // hideAllSections resets every row before this one is highlighted, so
                            // only one row looks selected.
                            userName = ((NamePair) v.getTag()).getFirst();
                            hideAllSections();
                            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                            ((TextView) v.findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    });
                    categoryList.addView(v);
                }
            }
        }

        // The empty message shows whenever no row was added: no data yet, a failed or empty reply,
        // or no name matching the text.
        if (categoryList.getChildCount() == 0) {
            rootView.findViewById(R.id.noCategory).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.noCategory).setVisibility(View.GONE);
        }

        // The activity is cast to AdminPreview to call updateLayout. Any exception, including one
        // from a different activity type, is ignored.
        try {
            ((AdminPreview) getActivity()).updateLayout();
        } catch (Exception e) {}
    }

    /**
     * Resets every row to a transparent background and the adminBlack text colour. Exceptions are
     * swallowed.
     */
    private void hideAllSections() {
        try {
            //Make all categories back to transparent
            for (int i = 0; i < categoryList.getChildCount(); i++) {
                categoryList.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ((TextView) categoryList.getChildAt(i).findViewById(R.id.categoryNameText)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDetach() {
        // Puts back resize mode with a hidden keyboard, undoing the pan mode set in onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (view.getId() == R.id.btn_save_form) {
            // saving is set on every press of save, whether or not a category was chosen.
            saving = true;
            // An empty userName means no row has been tapped since the last filter, so an error
            // toast is shown and the screen stays.
            if (userName.isEmpty()) {
                AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_165), "error");
            } else {
                // Before moving on, the window returns to resize mode, the keyboard is closed, an
                // event is logged, and SelectorFragment opens with slide animations.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                AppUtils.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), rootView.getWindowToken());
                AppUtils.logFirebaseEvent("business_type_next", "N/A", "User", "Click");

                ((AdminPreview) getActivity()).openFragment("SelectorFragment", true, R.anim.slide_in_left_animation, R.anim.slide_out_right_animation, R.anim.slide_in_right_animation, R.anim.slide_out_left_animation);
            }
        }

        // The base class onClick runs after this fragment's own handling, for every click.
        super.onClick(view);
    }

    @Override
    public void onResult(int requestIdentifier, String result) {
        // Only the subcategory request is handled. Replies that are empty, "0" or "Not Found"
        // leave an empty list, and so does any parse error. A parse error after some rows keeps
        // the rows read so far. In every case categories is set, so later animation ends reuse it
        // without a new request, and the rows are redrawn unfiltered.
        if (requestIdentifier == BaseFormFragment.subCategoriesRequestCode) {
            ArrayList<NamePair> nulist = new ArrayList<NamePair>();
            if (!result.equals("") && !result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("Not Found"))
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray ja = jo.getJSONArray("rows");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject o = ja.getJSONObject(i);
                        NamePair np = new NamePair();
                        np.setFirst(o.getString("sub_cat_id"));
                        np.setSecond(o.getString("sub_cat_name"));
                        nulist.add(np);
                    }
                } catch (Exception e) {
                }
            categories = nulist;
            filterCategories("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setupIntercom(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.hideIntercomButton(rootView);
    }

}
