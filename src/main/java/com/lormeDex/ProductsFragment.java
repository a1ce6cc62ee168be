/*
 * Shows the store's products in an admin list with search, category filtering, paging, and buttons
 * to add or edit a product, and drives the host MyApp activity's toolbar, search view, menu items,
 * popup and progress indicator. Each request goes through a new StoreOrderApi with this fragment
 * as its callback, and onResponse routes each reply by request code. The first load builds the
 * adapter in populateList, a search or filter replaces the list in refreshProducts, a page request
 * extends it in appendProducts, and a categories reply fills the filter popup. The fields
 * searchQuery and categoryId carry the current query and filter between these steps, so every
 * later page asks for the same subset. The adapter must exist before a search, filter or page
 * reply arrives, because refreshProducts and appendProducts use it directly.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ProductAdapter;
import com.admin.elements.StoreOrderApi;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTProductObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.RadioGroupManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductsFragment extends BaseFormFragment implements View.OnClickListener,
        StoreOrderApi.Callback{

    RecyclerView productList;
    LinearLayout categoryData;
    /**
     * Created anew each time the filter popup opens, and seeded with the saved filterType and
     * categoryId; populateCategories registers each category radio button with it.
     */
    RadioGroupManager filterDialog;
    ProductAdapter adapter = null;
    /**
     * Kept on the fragment instance across view re-creation, so a returning view can rebuild the
     * list without a request; while a page is loading, its last entry is a null placeholder.
     */
    ArrayList<PTProductObject> products;
    ScrollView filterScroll;
    // Request codes passed to StoreOrderApi and echoed back in onResponse
    static int PRODUCTS_REQUEST = 1;
    static int CATEGORIES_REQUEST = 8;
    static int MORE_PRODUCTS_REQUEST = 14;
    static int FILTER_REQUEST = 15;
    /**
     * Last submitted search text, reused by the load-more request so that later pages match the
     * same query.
     */
    String searchQuery = "";
    ArrayList<PTProductObject> newProducts;
    /**
     * Remembers that a search was submitted, so that a re-created view shows the search view
     * again.
     */
    boolean searchOpen = false;
    /**
     * Selected category id, or empty when no category filter applies; it is sent with both search
     * and page requests.
     */
    String categoryId = "";
    /**
     * Taken from the first tag entry of the chosen radio button, which populateCategories always
     * sets to "3".
     */
    String filterType = "";
    String categoryName = "";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).configureToolbar(false, true);
        ((MyApp) getActivity()).setToolbarTitle(getResources().getString(R.string.products));
        ((MyApp) getActivity()).showAdminHeader();
        ((MyApp) getActivity()).tintMenuItem(((MyApp) getActivity()).searchMenuItem, R.color.adminBlueDark);
        ((MyApp) getActivity()).tintMenuItem(((MyApp) getActivity()).filterMenuItem, R.color.adminBlueDark);
        ((MyApp) getActivity()).showAdminMenu();
        applySpaceHeight();

        ((MyApp) getActivity()).addMenuItem.setVisible(true);
        Drawable icon = ((MyApp) getActivity()).addMenuItem.getIcon();

        if (icon != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same icon resource.
            Drawable tintedIcon = icon.mutate();
            tintedIcon.setColorFilter(ContextCompat.getColor(getActivity(),
                    R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).addMenuItem.setIcon(tintedIcon);
        }

        ((MyApp) getActivity()).addMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A record id of "0" with a currency discount type is the blank product handed to
                // ProductFragment for creation, in the same bundle shape the edit path uses.
                PTProductObject newProduct = new PTProductObject();
                newProduct.setDiscountType("currency");
                newProduct.setRecordId("0");

                Bundle productData = new Bundle();
                productData.putString("title", getActivity().getResources().getString(
                        R.string.add_product));
                productData.putSerializable("product_data", newProduct);

                ((MyApp) getActivity()).openFragment("ProductFragment",
                        true, productData);
                return false;
            }
        });

        productList = (RecyclerView) rootView.findViewById(R.id.listBtnList);

        // A request is made only on first creation or when the activity flags changed data;
        // otherwise the retained products list is shown again.
        if (products == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showProgress("");
            (new StoreOrderApi(getActivity(), this)).loadProducts(0, "", "");
        } else {
            // Passing null keeps the existing products and only rebuilds the adapter and views.
            populateList(null);
        }

        ((MyApp) getActivity()).searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting searches within the currently selected category, so a text search
                // keeps the category filter.
                searchProducts(s, categoryId);

                searchOpen = true;
                ((MyApp) getActivity()).searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true without a request means typing alone never searches; only a
                // submit does.
                return true;
            }
        });

        ((MyApp) getActivity()).searchView.findViewById(R.id.search_close_btn).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MyApp) getActivity()).searchInput.setText("");
                        ((MyApp) getActivity()).searchView.setIconified(true);
                        ((MyApp) getActivity()).searchView.setVisibility(View.GONE);

                        // Closing the search clears both the query and the category, then reloads
                        // the full list from offset 0.
                        searchOpen = false;
                        categoryId = "";
                        searchProducts("", "");
                    }
                });

        // Restores the visible search view after the view is re-created while a search is active.
        if (searchOpen) {
            ((MyApp) getActivity()).searchView.setVisibility(View.VISIBLE);
        }

        ((MyApp) getActivity()).filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ((MyApp) getActivity()).openPopup("");
                // Seeding the manager with the previous selection lets the popup show the current
                // filter when it reopens.
                filterDialog = new RadioGroupManager();
                filterDialog.selectedType = filterType;
                filterDialog.selectedId = categoryId;

                LinearLayout categoryFilterLayout = (LinearLayout) getActivity().
                        findViewById(R.id.popupData);
                LinearLayout themeFilter = (LinearLayout)
                        LayoutInflater.from(getContext()).inflate(R.layout.
                        admin_popup_category_filter, categoryFilterLayout, true);

                final LinearLayout container = (LinearLayout) themeFilter.findViewById(R.id.mainWrapper);
                LinearLayout spaceLayout = (LinearLayout) themeFilter.findViewById(R.id.space);
                final View categoryHeaderLayout = themeFilter.
                        findViewById(R.id.categoryHeaderLayout);
                categoryHeaderLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.adminBlueDark));

                ((TextView) themeFilter.findViewById(R.id.clearAllButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterDialog.clearSelection();
                    }
                });

                // populateCategories adds one row per category to categoryData, so this field and
                // filterScroll must be assigned before loadCategories is called below.
                categoryData = (LinearLayout) themeFilter.findViewById(R.id.categoryData);
                filterScroll = (ScrollView) themeFilter.findViewById(R.id.filterCtegoryScroll);

                ((MyApp) getActivity()).showProgress("");
                (new StoreOrderApi(getActivity(), ProductsFragment.this)).loadCategories();

                // Every close hides OK (closePopupAndHandleResult), and openPopup shows it no more.
                getActivity().findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
                ((ImageView) getActivity().findViewById(R.id.btnOkPopUp)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With a radio button chosen, the list is filtered by that category; with
                        // none chosen, any category filter is removed.
                        RadioButton selected = filterDialog.getSelected();
                        if(selected != null){
                            // Tag holds the filter type followed by the selected category element
                            ArrayList<Object> selectedType = (ArrayList<Object>) selected.getTag();

                            filterType = selectedType.get(0).toString();
                            categoryId = ((PTComboElement)selectedType.get(1)).getId();
                            categoryName = ((PTComboElement)selectedType.get(1)).getValue();

                            // The text query is passed as empty, so choosing a category replaces
                            // any earlier search text.
                            searchProducts("", categoryId);
                            ((MyApp) getActivity()).closePopup();
                        }else{
                            categoryId = "";
                            searchProducts("", "");
                            ((MyApp) getActivity()).closePopup();
                        }

                    }
                });

                return false;
            }
        });

        return rootView;
    }

    /**
     * Shows progress and stores the query, so that later pages of a search or filter reuse it; the
     * reply comes back as FILTER_REQUEST and replaces the list.
     */
    private void searchProducts(String s, String categoryId) {
        ((MyApp) getActivity()).showProgress("");
        StoreOrderApi storeApi = new StoreOrderApi(getActivity(), ProductsFragment.this);
        searchQuery = s;

        // Offset 0 always asks for the first page of the new result.
        storeApi.loadProductsPage(0, s, FILTER_REQUEST, categoryId);
    }

    /**
     * Builds a new adapter over products, parsing the array first when one is given; with null it
     * reuses the current list. It also attaches the load-more and scroll handling and updates the
     * empty-list label.
     */
    private void populateList(JSONArray productsArray) {
        if (productsArray != null) {
            products = StoreOrderApi.parseProducts(productsArray);
        }

        adapter = new ProductAdapter(getActivity(),
                products, R.layout.products_admin_selector, new ProductAdapter.ProductActionListener() {
            @Override
            public void onProductAction(PTProductObject product,
                                        int action, String errorMsg) {

                // The adapter reports -1 after a delete, -2 with an error key, and any other value
                // as a request to edit the product.
                if (action == -1) {
                    hideAllSections();
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.product_deleted));
                } else if (action == -2) {

                    // errorMsg is looked up as a string resource name; getIdentifier returns 0
                    // when no such name exists, and then the raw message is shown instead.
                    int resourceId = getActivity().getResources().getIdentifier(errorMsg, "string",
                            getActivity().getPackageName());

                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup)
                                    rootView.findViewById(R.id.custom_toast_layout_id),
                            resourceId != 0 ? getResources().getString(resourceId) : errorMsg, "error", false);
                } else {

                    Bundle productData = new Bundle();
                    productData.putString("title", getResources().getString(
                            R.string.edit_product));
                    productData.putSerializable("product_data", product);

                    ((MyApp) getActivity()).openFragment("ProductFragment",
                            true, productData);
                }
            }
        }, productList, new ProductAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry acts as the loading row until the next page arrives
                products.add(null);
                // Example: with 20 loaded products the null makes the size 21, row 20 is inserted,
                // and the request asks for offset 20, which equals the count of real products.
                adapter.notifyItemInserted(products.size() - 1);
                (new StoreOrderApi(getActivity(), ProductsFragment.this)).
                        loadProductsPage(products.size()-1, searchQuery, MORE_PRODUCTS_REQUEST, categoryId);
            }
        });
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productList.setNestedScrollingEnabled(false);
        productList.setAdapter(adapter);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int scroll = recyclerView.computeVerticalScrollOffset();
                // An offset of 0 means the list is at its very top; any other offset means it is
                // scrolled.
                if (scroll == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        // Called after the adapter is set, so the empty label reflects the list just shown.
        hideAllSections();

        ((MyApp) getActivity()).hideProgress();
    }

    /**
     * Always drops the last entry first, which is the null placeholder added by onLoadMore.
     * Example: with size 21 it removes index 20 and notifies removal at 20, the new size. New rows
     * are then appended only when an array is given.
     */
    private void appendProducts(JSONArray productsArray) {
        products.remove(products.size() - 1);
        adapter.notifyItemRemoved(products.size());

        if(productsArray != null){
            newProducts = StoreOrderApi.parseProducts(productsArray);

            for (PTProductObject product : newProducts) {
                products.add(product);
            }

            adapter.notifyDataSetChanged();
            // Clearing loadingMore lets the adapter ask for the next page; the failure path in
            // onResponse clears it itself.
            adapter.loadingMore = false;
        }
    }

    /**
     * Replaces the whole list with a search or filter result and hands it to the existing adapter;
     * with null the current list stays.
     */
    private void refreshProducts(JSONArray products) {
        if(products != null){
            this.products = StoreOrderApi.parseProducts(products);
            adapter.setProducts(this.products);
        }

        validateAndSave();
    }

    /**
     * Turns each parsed category into a PTComboElement holding its name and its id as a string,
     * then adds one radio row per element to categoryData in the order parsed.
     */
    private void populateCategories(JSONArray data) {

        ArrayList<PTComboElement> container = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(data != null){
            ArrayList<CategoryObject> categories = StoreOrderApi.parseCategories(data);
            for(CategoryObject category : categories){
                PTComboElement categoryTemp = new PTComboElement();
                categoryTemp.setValue(category.getName());
                categoryTemp.setId(String.valueOf(category.getId()));
                container.add(categoryTemp);
            }
        }

        for (PTComboElement element : container) {
            LinearLayout singleCategory = (LinearLayout) inflater.inflate(
                    R.layout.admin_popup_theme_filter_element, categoryData, false);
            TextView filterText = ((TextView) singleCategory.findViewById(R.id.filterText));
            filterText.setText(element.getValue());

            RadioButton radioFilter = (RadioButton) singleCategory.findViewById(R.id.radioFilter);
            ArrayList<Object> selectedChildren = new ArrayList<>();
            // The tag layout is type then element, which the popup's OK handler reads back as
            // filterType and categoryId.
            selectedChildren.add("3");
            selectedChildren.add(element);
            radioFilter.setTag(selectedChildren);

            filterDialog.register(radioFilter);
            categoryData.addView(singleCategory);
        }

        validateAndSave();
        ((MyApp) getActivity()).hideProgress();
    }

    /**
     * Shows the no-products label for an empty list, or hides it otherwise; any exception, such as
     * products still being null, is caught and leaves the label unchanged.
     */
    private void hideAllSections() {
        try {
            if (products.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).
                        setText(getResources().getString(R.string.no_products));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same visibility rule as hideAllSections but with a different label text, used after a
     * search, filter or category load; exceptions are ignored in the same way.
     */
    private void validateAndSave() {
        try {
            if (products.size() == 0) {
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).
                        setText(getResources().getString(R.string.menu_label_49));
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides the shared search view and menu items so they do not stay visible over other screens.
     */
    @Override
    public void onPause() {
        ((MyApp) getActivity()).searchView.setVisibility(View.GONE);
        ((MyApp) getActivity()).filterMenuItem.setVisible(false);
        ((MyApp) getActivity()).searchMenuItem.setVisible(false);
        super.onPause();
    }

    /**
     * Shows the filter and search items again each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        ((MyApp) getActivity()).filterMenuItem.setVisible(true);
        ((MyApp) getActivity()).searchMenuItem.setVisible(true);
        super.onResume();
    }

    /**
     * Undoes the admin toolbar setup made in onCreateView and restores the normal header.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideAdminMenu();
        ((MyApp) getActivity()).hideAdminHeader();

        ((MyApp) getActivity()).addMenuItem.setVisible(false);
        ((MyApp) getActivity()).filterMenuItem.setVisible(false);
        ((MyApp) getActivity()).searchMenuItem.setVisible(false);

        ((MyApp) getActivity()).restoreHeader(true);
    }

    /**
     * Progress is hidden for every reply before dispatch. The request codes are distinct, so at
     * most one branch runs, and a body that does not parse as a JSON array is only logged, except
     * for paging.
     */
    @Override
    public void onResponse(int responseId, Object data) {
        ((MyApp) getActivity()).hideProgress();

        if (responseId == PRODUCTS_REQUEST) {
            try {
                JSONArray response = new JSONArray(data.toString());
                populateList(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (responseId == MORE_PRODUCTS_REQUEST) {
            try {
                JSONArray response = new JSONArray(data.toString());
                appendProducts(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                // On a failed page parse, appendProducts(null) still removes the placeholder row,
                // and loadingMore is cleared so scrolling can retry.
                appendProducts(null);
                adapter.loadingMore = false;
            }
        }

        if (responseId == FILTER_REQUEST) {
            try {
                JSONArray response = new JSONArray(data.toString());
                refreshProducts(response);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (responseId == CATEGORIES_REQUEST) {
            try {
                JSONArray response = new JSONArray(data.toString());
                // With no categories, no rows are added and the empty-list label is left as it
                // was.
                if (response.length() == 0) {
                    ((MyApp) getActivity()).hideProgress();
                } else {
                    populateCategories(response);
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
