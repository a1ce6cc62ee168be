/*
 * Lets an admin browse, filter and apply an app theme. On creation it shows the toolbar action
 * item and requests the unfiltered theme list. onResult routes each reply by its request code: a
 * full load builds the two-column grid, and a filtered load only swaps the adapter data. The
 * action item opens a filter popup whose three collapsible sections (category, colors, style) feed
 * one radio manager, and its OK button reloads either with the chosen filter or without one.
 * Tapping a theme opens a pager of its files, and the same OK button then sends setTheme, whose
 * reply stores the new theme and fires an event.
 */
package com.lormeDex;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ThemeGridAdapter;
import com.meldeto.ThemeItemPagerAdapter;
import com.admin.elements.BizDataHelper;
import com.biz.dataManagement.AppInfo;
import com.biz.dataManagement.PTComboElement;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.RadioGroupManager;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchStyleFragment extends BaseFormFragment implements View.OnClickListener, apiClass.ResultListener {
    static int defaultSpan = 3;
    ThemeGridAdapter themeAdapter;

    /**
     * Filled from the colors and styles arrays of the last reply that went through showThemes. The
     * filter popup lists their entries, and the grid adapter also receives colors.
     */
    JSONArray colors, styles;

    /**
     * The filter applied by the last OK press: its type code ("3" category, "1" colors, "2"
     * style), element id and label. All three are empty when no filter is active. They seed the
     * popup's radio manager and header text when the popup is reopened.
     */
    String selectedId = "";
    String selectedType = "";
    String selectedLabel = "";

    /**
     * Pixel gap from the bottom of the popup's main wrapper to the top of its space view, passed
     * to expandView. Each header tap re-measures it while it is still 0. Example: space top 1500.0
     * and wrapper bottom 900.0 give 600.
     */
    int popupOffset = 0;

    ScrollView categoryScroll, styleScroll, colorsScroll;
    ImageView categoryArrow, styleArrow, colorsArrow;

    /**
     * Screen rectangles used only to compute popupOffset.
     */
    RectF wrapperRect, spaceRect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_style_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureToolbar(false, true);
        ((MyApp) getActivity()).setTitle(getResources().getString(R.string.switch_style));
        ((MyApp) getActivity()).showToolbar();
        ((MyApp) getActivity()).actionMenuItem.setVisible(true);
        ((MyApp) getActivity()).tintMenuItem(((MyApp) getActivity()).actionMenuItem, R.color.adminFormBorder);

        ((MyApp) getActivity()).resetBackground();
        applySpaceHeight();

        // Unfiltered load (loadThemesRequestCode). Its response builds the grid and fills colors
        // and styles, which the filter popup needs.
        loadThemes("", "", loadThemesRequestCode);

        ((MyApp) getActivity()).actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((MyApp) getActivity()).clearMessage("");
                // One manager holds the radios of all three sections, and getSelected yields a
                // single radio, so only one filter is applied at a time. It is seeded with the
                // last applied type and id.
                final RadioGroupManager radioGroup = new RadioGroupManager();
                radioGroup.selectedType = selectedType;
                radioGroup.selectedId = selectedId;

                LinearLayout layoutPopupContainer = (LinearLayout) getActivity().findViewById(R.id.popupData);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // With attachToRoot true, inflate returns the popupData container itself, so the
                // lookups below search that whole container.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter, layoutPopupContainer, true);

                final LinearLayout wrapperLayout = (LinearLayout) view.findViewById(R.id.mainWrapper);
                final LinearLayout spaceLayout = (LinearLayout) view.findViewById(R.id.space);

                final TextView categoryText = (TextView) view.findViewById(R.id.sectedCategory);
                final TextView colorsText = (TextView) view.findViewById(R.id.sectedColors);
                final TextView styleText = (TextView) view.findViewById(R.id.sectedStyle);

                // Only the section matching the applied filter's type shows its label. With no
                // filter, selectedType is empty and all three texts stay as inflated.
                switch (selectedType) {
                    case "3":
                        categoryText.setText(selectedLabel);
                        break;
                    case "1":
                        colorsText.setText(selectedLabel);
                        break;
                    case "2":
                        styleText.setText(selectedLabel);
                        break;
                    default:
                        break;
                }

                TextView clearAllButton = (TextView) view.findViewById(R.id.clearAllButton);
                // Clearing only resets the popup. Nothing reloads until OK, which then finds no
                // selected radio and runs an unfiltered load.
                clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorsText.setText("");
                        styleText.setText("");
                        categoryText.setText("");
                        radioGroup.clearSelection();
                    }
                });

                LinearLayout layoutContainer = (LinearLayout) view.findViewById(R.id.categoryData);
                categoryScroll = (ScrollView) view.findViewById(R.id.filterCtegoryScroll);
                LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.filterCtegoryLayout);
                categoryArrow = (ImageView) view.findViewById(R.id.arrow_category_img);
                AppUtils.setTint(categoryArrow, ContextCompat.getColor(getActivity(), R.color.white));
                for (PTComboElement category : BizDataHelper.getCategoryElements()) {
                    // Each row is inflated without a parent and attached to the section container
                    // below.
                    LinearLayout categoryLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);

                    TextView filterText = (TextView) categoryLayout.findViewById(R.id.filterText);
                    filterText.setText(category.getLabel());
                    RadioButton radioFilter = (RadioButton) categoryLayout.findViewById(R.id.radioFilter);
                    // tag holds the filter type and the selected element
                    ArrayList tag = new ArrayList();
                    // Index 0 is the type code that OK reads back and the switch above matches.
                    // Index 1 is the element whose id and label OK stores.
                    tag.add("3");
                    tag.add(category);
                    radioFilter.setTag(tag);

                    radioGroup.register(radioFilter);

                    layoutContainer.addView(categoryLayout);
                }

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gap is measured on tap rather than while the popup is built. All
                        // three headers share this check and the field, so whichever header is
                        // tapped first sets it.
                        if (popupOffset == 0) {
                            wrapperRect = AppUtils.getViewRectOnScreen(wrapperLayout);
                            spaceRect = AppUtils.getViewRectOnScreen(spaceLayout);
                            popupOffset = (int) (spaceRect.top - wrapperRect.bottom);
                        }

                        // Tapping an open section collapses it and turns its arrow back to 0
                        // degrees. Tapping a closed one first collapses any other open section,
                        // then rotates this arrow to 180 and expands this one by popupOffset.
                        if (categoryScroll.getVisibility() == View.VISIBLE) {
                            categoryArrow.animate().rotation(0).start();
                            AppUtils.collapseView(categoryScroll);
                        } else {
                            hideFilterSections();
                            categoryArrow.animate().rotation(180).start();
                            AppUtils.expandView(categoryScroll, popupOffset);
                        }
                    }
                });

                /**********END Categories**************/

                layoutContainer = (LinearLayout) view.findViewById(R.id.colorsData);
                colorsScroll = (ScrollView) view.findViewById(R.id.filterColorsScroll);
                headerLayout = (LinearLayout) view.findViewById(R.id.filterColorsLayout);
                colorsArrow = (ImageView) view.findViewById(R.id.arrow_colors_img);
                AppUtils.setTint(colorsArrow, ContextCompat.getColor(getActivity(), R.color.white));
                // Color entries come from the colors array kept by the last full load. The style
                // section below does the same with styles.
                for (PTComboElement color : BizDataHelper.parseElements(colors)) {
                    LinearLayout colorsLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);

                    TextView filterText = (TextView) colorsLayout.findViewById(R.id.filterText);
                    filterText.setText(color.getLabel());
                    RadioButton radioFilter = (RadioButton) colorsLayout.findViewById(R.id.radioFilter);
                    ArrayList tag = new ArrayList();
                    tag.add("1");
                    tag.add(color);
                    radioFilter.setTag(tag);

                    radioGroup.register(radioFilter);

                    layoutContainer.addView(colorsLayout);
                }

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupOffset == 0) {
                            wrapperRect = AppUtils.getViewRectOnScreen(wrapperLayout);
                            spaceRect = AppUtils.getViewRectOnScreen(spaceLayout);
                            popupOffset = (int) (spaceRect.top - wrapperRect.bottom);
                        }

                        if (colorsScroll.getVisibility() == View.VISIBLE) {
                            colorsArrow.animate().rotation(0).start();
                            AppUtils.collapseView(colorsScroll);
                        } else {
                            hideFilterSections();
                            colorsArrow.animate().rotation(180).start();
                            AppUtils.expandView(colorsScroll, popupOffset);
                        }
                    }
                });

                /**********END Colors**************/

                layoutContainer = (LinearLayout) view.findViewById(R.id.styleData);
                styleScroll = (ScrollView) view.findViewById(R.id.filterStyleScroll);
                headerLayout = (LinearLayout) view.findViewById(R.id.filterStyleLayout);
                styleArrow = (ImageView) view.findViewById(R.id.arrow_style_img);
                AppUtils.setTint(styleArrow, ContextCompat.getColor(getActivity(), R.color.white));

                for (PTComboElement style : BizDataHelper.parseElements(styles)) {
                    LinearLayout styleLayout = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, null, true);

                    TextView filterText = (TextView) styleLayout.findViewById(R.id.filterText);
                    filterText.setText(style.getLabel());
                    RadioButton radioFilter = (RadioButton) styleLayout.findViewById(R.id.radioFilter);
                    ArrayList tag = new ArrayList();
                    tag.add("2");
                    tag.add(style);
                    radioFilter.setTag(tag);

                    radioGroup.register(radioFilter);

                    layoutContainer.addView(styleLayout);
                }

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupOffset == 0) {
                            wrapperRect = AppUtils.getViewRectOnScreen(wrapperLayout);
                            spaceRect = AppUtils.getViewRectOnScreen(spaceLayout);
                            popupOffset = (int) (spaceRect.top - wrapperRect.bottom);
                        }

                        if (styleScroll.getVisibility() == View.VISIBLE) {
                            styleArrow.animate().rotation(0).start();
                            AppUtils.collapseView(styleScroll);
                        } else {
                            hideFilterSections();
                            styleArrow.animate().rotation(180).start();
                            AppUtils.expandView(styleScroll, popupOffset);
                        }
                    }
                });

                /**********END Styles**************/

                ImageView btnOk = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                // btnOk belongs to the activity, not the inflated popup. setOnClickListener
                // replaces any listener a theme popup left on it, so OK acts for whichever popup
                // set it last.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter is stored only after its request starts, so a reopened popup
                        // shows the filter just applied. Example: a color radio tagged ["1",
                        // element with id "12"] requests filter_type=1&filter_value=12.
                        RadioButton selectedRadio = radioGroup.getSelected();

                        if (selectedRadio != null) {
                            ArrayList tag = (ArrayList) selectedRadio.getTag();
                            // A filtered load uses filterThemesRequestCode, which only swaps the
                            // adapter data. It does not rebuild the grid or replace colors and styles.
                            loadThemes(tag.get(0).toString(), ((PTComboElement) tag.get(1)).getId(), filterThemesRequestCode);
                            selectedType = tag.get(0).toString();
                            selectedId = ((PTComboElement) tag.get(1)).getId();
                            selectedLabel = ((PTComboElement) tag.get(1)).getLabel();
                        } else {
                            // With no selection, the stored filter is cleared and a full load
                            // runs, which rebuilds the grid and refreshes colors and styles.
                            loadThemes("", "", loadThemesRequestCode);
                            selectedType = "";
                            selectedLabel = "";
                            selectedId = "";
                            ((MyApp) getActivity()).refreshList();
                        }
                    }
                });

                view.findViewById(R.id.categoryHeaderLayout)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                view.findViewById(R.id.colorsHeaderLayout)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                view.findViewById(R.id.styleHeaderLayout)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

                // Returning false leaves the menu click unconsumed, so normal menu handling still
                // runs.
                return false;
            }
        });

        return rootView;
    }

    /**
     * key and value become filter_type and filter_value in the getThemes URL, after the base URL
     * stored under the paptapUrl preference and the business id; empty strings mean no filter.
     * code is handed to apiClass and comes back in onResult to choose how the reply is handled.
     * When offline, only a toast is shown: no loading indicator and no request.
     */
    private void loadThemes(String key, String value, int code) {
        if (AppUtils.isNetworkConnected(getContext())) {
            ((MyApp) getActivity()).showLoading("");
            new apiClass(code, this, getContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&filter_type=%s&filter_value=%s",
                    AppUtils.getPreference("paptapUrl", getContext()), "getThemes", ((MyApp) getActivity()).bizSettings.getBizId(), key, value), null);
        } else {
            AppUtils.showToastDefault(getActivity(),
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Builds the grid from a getThemes reply. Any failure in the try, including null data after a
     * JSON parse error, leaves themes empty. Because the fields are set in order, colors and
     * styles keep their earlier values from the failing key on.
     */
    private void showThemes(JSONObject data) {
        ArrayList<AppInfo> themes = new ArrayList<AppInfo>();

        try {
            themes = BizDataHelper.parseThemes(data.getJSONArray("themes"));
            colors = data.getJSONArray("colors");
            styles = data.getJSONArray("styles");
        } catch (Exception ex) {}

        RecyclerView gridTheme = (RecyclerView) rootView.findViewById(R.id.gridview);
        // A new adapter replaces the old one on every full load; this is how the grid is rebuilt.
        themeAdapter = new ThemeGridAdapter(getActivity(), themes, R.layout.layout_theme_image,
                new ThemeGridAdapter.ThemeClickListener() {
                    @Override
                    public void onThemeClick(final AppInfo appInfo) {
                        ((MyApp) getActivity()).clearMessage("");
                        LinearLayout layoutPopupContainer = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.admin_popup_theme, layoutPopupContainer, true);

                        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
                        pager.setPageMargin(30);

                        JSONArray files = new JSONArray();

                        // Files are copied last to first, so the pager shows them in reverse list
                        // order. A failing put is logged and skipped.
                        for (int index = (appInfo.getFiles().size() - 1); index >= 0; index--) {
                            try {
                                files.put(appInfo.getFiles().get(index));
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        ThemeItemPagerAdapter pagerAdapter = new ThemeItemPagerAdapter(getActivity(), files, R.layout.featuread_category_item, "");
                        pager.setAdapter(pagerAdapter);
                        // This overrides the margin of 30 set above with 27 dp converted to
                        // pixels.
                        pager.setPageMargin(AppUtils.dpToPx(27));
                        pager.setClipChildren(false);

                        ImageView btnOk = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);

                        // Takes over the shared OK button for this theme. Pressing it sends
                        // setTheme with the theme's title as theme_id, and onResult handles the
                        // reply under setThemeRequestCode.
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isNetworkConnected(getContext())) {
                                    ((MyApp) getActivity()).showLoading("");
                                    new apiClass(setThemeRequestCode, SwitchStyleFragment.this, getContext()).execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&theme_id=%s",
                                            AppUtils.getPreference("paptapUrl", getContext()), "setTheme", ((MyApp) getActivity()).bizSettings.getBizId(), appInfo.getTitle()), null);
                                } else {
                                    AppUtils.showToastDefault(getActivity(),
                                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });
                    }
                }, new ThemeGridAdapter.ThemeLoadListener() {
            @Override
            public void onThemeLoaded(AppInfo appInfo) {

            }
        });
        // Two columns. The adapter receives the colors array and, as its selected id, the
        // business's current theme.
        gridTheme.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        themeAdapter.colors = colors;
        themeAdapter.selectedId = ((MyApp) getActivity()).bizSettings.getBizTheme();
        gridTheme.setAdapter(themeAdapter);

        // Clearing first keeps a repeated full load from stacking a second scroll listener.
        gridTheme.clearOnScrollListeners();
        gridTheme.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // At the very top the shade fades out; any other offset calls populateForm.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });
    }

    /**
     * This only swaps the adapter data. If showThemes has not run yet, themeAdapter is null and
     * the grid is built from this response instead.
     */
    private void updateThemes(JSONObject data) {
        // A parse failure or null data leaves this list empty, so an existing grid is emptied
        // rather than kept.
        ArrayList<AppInfo> themes = new ArrayList<AppInfo>();

        try {
            themes = BizDataHelper.parseThemes(data.getJSONArray("themes"));
        } catch (Exception ex) {}

        // The raw data is passed on, so showThemes parses it again and also takes colors and
        // styles from it.
        if (themeAdapter == null) {
            showThemes(data);
            return;
        }
        themeAdapter.setThemes(themes);
        ((MyApp) getActivity()).refreshList();
    }

    /**
     * Collapses whichever filter sections are open and turns their arrows back to 0 degrees. It
     * reads the three scroll fields assigned while the popup is built, and is reached only from
     * header taps.
     */
    private void hideFilterSections() {
        if (categoryScroll.getVisibility() == View.VISIBLE) {
            categoryArrow.animate().rotation(0).start();
            AppUtils.collapseView(categoryScroll);
        }

        if (styleScroll.getVisibility() == View.VISIBLE) {
            styleArrow.animate().rotation(0).start();
            AppUtils.collapseView(styleScroll);
        }

        if (colorsScroll.getVisibility() == View.VISIBLE) {
            colorsArrow.animate().rotation(0).start();
            AppUtils.collapseView(colorsScroll);
        }
    }

    @Override
    public void onDetach() {
        // Undoes the toolbar and menu setup made in onCreateView, including hiding the action item
        // shown there.
        super.onDetach();
        ((MyApp) getActivity()).resetToolbar();
        ((MyApp) getActivity()).resetMenu();
        ((MyApp) getActivity()).actionMenuItem.setVisible(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * hideLoading runs for every code, which pairs with the showLoading call before each request.
     */
    @Override
    public void onResult(int code, String result) {
        ((MyApp) getActivity()).hideLoading();

        // On commErrorCode a toast reports a communication error.
        if (code == commErrorCode)
            AppUtils.showToastDefault(getActivity(),
                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");

        if (code == loadThemesRequestCode) {
            JSONObject data = null;

            // If parsing fails, data stays null and showThemes ends up with an empty list.
            try {
                data = new JSONObject(result);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            showThemes(data);
        }

        if (code == filterThemesRequestCode) {
            JSONObject data = null;

            // If parsing fails, null is passed on: updateThemes then empties the grid, or builds
            // an empty one if no grid exists yet.
            try {
                data = new JSONObject(result);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            updateThemes(data);
        }

        // The theme-changed event fires and the snackbar shows only if the response was parsed
        // and stored.
        if (code == setThemeRequestCode) {
            try {
                // Unparseable text or a missing theme_id or theme_name lands in the catch, which
                // logs it and shows the communication-error toast. If only theme_name is missing,
                // the new theme id has already been stored when the toast appears.
                JSONObject themeData = new JSONObject(result);

                ((MyApp) getActivity()).bizSettings.setBizTheme(themeData.getString("theme_id"));
                ((MyApp) getActivity()).bizSettings.setBizThemeName(themeData.getString("theme_name"));

                ((MyApp) getActivity()).fireEvent("afterChangeTheme");

                AppUtils.showSnackbar(rootView, getResources().getString(R.string.forms_saved));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                AppUtils.showToastDefault(getActivity(),
                        (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }
    }

}
