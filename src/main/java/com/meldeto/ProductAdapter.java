/*
 * Drives an admin product list in a RecyclerView with paging, per-row actions and server updates.
 * Rows are PTProductObject entries, and a scroll listener asks the LoadMoreListener for more when
 * the end of the list comes near. Each ProductViewHolder fills the name, prices, category count,
 * image and the visibility and featured badges, and offers edit, connect and a popup menu. The
 * visibility, featured and delete menu actions send StoreOrderApi requests with this adapter as
 * the callback. Before each request the chosen product, position and views are saved in fields,
 * and onResponse uses them to update the list, the row and the listener.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admin.elements.StoreOrderApi;
import com.lormeDex.MyApp;
import com.biz.dataManagement.PTProductObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StoreOrderApi.Callback {

    private Activity activity;

    // Set true after each load-more request and never cleared inside this class, so further
    // requests wait until the owner resets it.
    public boolean loadingMore;

    private ArrayList<PTProductObject> products = new ArrayList<>();
    public boolean refreshing = false;

    private int layoutId;

    // How close to the end of the list, in rows, a load is triggered.
    private int loadThreshold = 2;

    private RecyclerView recyclerView;

    private LoadMoreListener loadMoreListener;

    // Holds the index of the last visible row, as set by the scroll handler.
    private int firstVisiblePosition;

    // Holds the layout manager's total item count, as read by the scroll handler.
    private int lastVisiblePosition;

    // Taken from the RecyclerView on the first scroll event. Until then it is null and no load
    // check runs.
    private LinearLayoutManager layoutManager;

    private final ProductActionListener listener;

    private devTools.ImageManager imageLoader;

    // selectedProduct, selectedPosition, selectedMenuItem and selectedView record the target of
    // the latest menu action so onResponse can apply the server result. Each new action replaces
    // them.
    private PTProductObject selectedProduct;

    private int selectedPosition;

    private MenuItem selectedMenuItem;

    private View selectedView;

    LayoutInflater inflater;

    public interface ProductActionListener {

        /**
         * action is the row position with option "edit" for edits, -1 after a successful delete,
         * and -2 with an error text when a delete fails.
         */
        void onProductAction(PTProductObject product, int action, String option);
    }

    public interface LoadMoreListener {

        void onLoadMore();
    }

    public ProductAdapter(Activity activity, ArrayList<PTProductObject> products, int layoutId, ProductActionListener mListener, final RecyclerView recyclerView, LoadMoreListener loadListener) {

        this.activity = activity;
        this.products = products;
        this.layoutId = layoutId;
        this.listener = mListener;

        this.imageLoader = new devTools.ImageManager(activity);

        this.loadMoreListener = loadListener;
        this.recyclerView = recyclerView;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

                super.onScrolled(rv, dx, dy);

                if (layoutManager != null) {

                    // For example, with 20 items and row 18 as the last one visible, 20 <= 18 + 2
                    // holds, so onLoadMore is called once and loadingMore then blocks repeats.
                    lastVisiblePosition = layoutManager.getItemCount();

                    firstVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    if (!loadingMore && lastVisiblePosition <= firstVisiblePosition + loadThreshold) {

                        if (loadMoreListener != null) {

                            loadMoreListener.onLoadMore();

                        }

                        loadingMore = true;
                    }

                } else {

                    // The cast needs a LinearLayoutManager or a subclass; any other manager throws
                    // ClassCastException.
                    layoutManager = (LinearLayoutManager) ProductAdapter.this.recyclerView.getLayoutManager();

                }

            }

        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Type 0 comes from getItemViewType for non-null products; any other type gets the
        // loading-row layout.
        if (type == 0) {

            inflater = LayoutInflater.from(activity);

            View view = inflater.inflate(layoutId, parent, false);

            return new ProductViewHolder(view);

        } else {

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ProductViewHolder) {

            // The position is handed to bind, which captures it for the edit callback and the menu
            // actions.
            final PTProductObject product = products.get(position);

            ((ProductViewHolder) holder).bind(product, listener, position);

        } else if (holder instanceof LoadingViewHolder) {

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            // An indeterminate progress bar animates without a set progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);

        }

    }

    @Override
    public int getItemCount() {
        // The count includes null loading placeholders, since they are entries in the same list.
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView title, categoryLabel, discountPrice, price;

        ImageView optionsButton;

        ImageView image;

        ImageView invisibleIcon, connectIcon, pencilIcon;

        LinearLayout invisibleLayout, editButton, connectButton;

        RelativeLayout featuredWrapper;

        ProductViewHolder(View itemView) {

            super(itemView);

            // All these views are used without null checks, so the layout passed in must define
            // every one of these ids.
            title = itemView.findViewById(R.id.productName);
            price = itemView.findViewById(R.id.productPrice);
            categoryLabel = itemView.findViewById(R.id.connectedToCategory);
            discountPrice = itemView.findViewById(R.id.productDiscountPrice);
            image = itemView.findViewById(R.id.prodImage);
            optionsButton = itemView.findViewById(R.id.textViewOptions);
            invisibleIcon = itemView.findViewById(R.id.invisibleIcon);
            connectIcon = itemView.findViewById(R.id.ic_connect);
            pencilIcon = itemView.findViewById(R.id.ic_pencil);
            editButton = itemView.findViewById(R.id.btnEditProduct);
            connectButton = itemView.findViewById(R.id.btnConnectCategory);
            invisibleLayout = itemView.findViewById(R.id.invisibleLayout);
            featuredWrapper = itemView.findViewById(R.id.featuredWrapper);

        }

        void bind(final PTProductObject product, final ProductActionListener listener, final int position) {

            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    listener.onProductAction(product, position, "edit");

                }

            });

            connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    // Opens ProductCategoryFragment with a title and the product as serializable
                    // extras. The activity must be a MyApp instance, or the cast throws
                    // ClassCastException.
                    Bundle extras = new Bundle();

                    extras.putString("title", ProductAdapter.this.activity.getResources().getString(R.string.connect_category));
                    extras.putSerializable("product_data", product);

                    ((MyApp) ProductAdapter.this.activity).openFragment("ProductCategoryFragment", true, extras);
                }

            });

            title.setText(product.getProductName());

            price.setText(String.format("%s%s", product.getCurrencySymbol(), product.getPrice()));

            String categoryLabelText;

            // The singular category label is used only for exactly "1". A count of "3" yields the
            // in string, then 3, then the lower-cased menu_label_141 string. getCategoriesCount
            // must not be null.
            if (product.getCategoriesCount().equals("1")) {

                categoryLabelText = ProductAdapter.this.activity.getResources().getString(R.string.category).toLowerCase();
            } else {

                categoryLabelText = ProductAdapter.this.activity.getResources().getString(R.string.menu_label_141).toLowerCase();

            }

            categoryLabel.setText(String.format("%s %s %s", ProductAdapter.this.activity.getResources().getString(R.string.in), product.getCategoriesCount(), categoryLabelText));

            if (product.hasDiscount()) {

                discountPrice.setText(String.format("%s%s", product.getCurrencySymbol(), product.getOriginalPrice()));

                // The strike-through flag is OR'd in and stays set on recycled views. This does
                // not show, because the view is hidden whenever there is no discount.
                discountPrice.setPaintFlags(discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                discountPrice.setVisibility(View.VISIBLE);

            } else {

                discountPrice.setVisibility(View.GONE);

            }

            try {

                // An empty image url falls back to the placeholder. Any exception while loading is
                // caught below and logged only if it has a message.
                if (!product.getProductImageUrl().isEmpty()) {

                    image.setTag(product.getProductImageUrl());

                    imageLoader.loadUrlSized(product.getProductImageUrl(), activity, image, 150, 100);


                } else {

                    image.setImageResource(R.drawable.gallery_placeholder);

                }

            } catch (Exception e) {

                if (e.getMessage() != null) {

                    Log.e("error", e.getMessage());

                }

            }

            AppUtils.setTint(invisibleIcon, (ContextCompat.getColor(ProductAdapter.this.activity, R.color.adminPink)));

            // Both badges are set in both branches so that a recycled row never keeps the previous
            // product's state.
            if (product.isVisible()) {

                invisibleLayout.setVisibility(LinearLayout.GONE);

            } else {

                invisibleLayout.setVisibility(LinearLayout.VISIBLE);

            }

            if (product.isFeatured()) {

                featuredWrapper.setVisibility(RelativeLayout.VISIBLE);

            } else {

                featuredWrapper.setVisibility(RelativeLayout.GONE);

            }

            optionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    PopupMenu popupMenu = new PopupMenu(ProductAdapter.this.activity,

                            ProductViewHolder.this.optionsButton, Gravity.END);
                    popupMenu.inflate(R.menu.product_actions);

                    // Menu items are addressed by index, so product_actions must keep its second
                    // item for visibility and its third for featured. Their titles are chosen from
                    // the product's current state.
                    if (product.isVisible()) {

                        popupMenu.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_invisible));

                    } else {

                        popupMenu.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_visible));

                    }

                    if (product.isFeatured()) {

                        popupMenu.getMenu().getItem(2).setTitle(activity.getResources().getString(R.string.remove_from_featured));

                    } else {

                        popupMenu.getMenu().getItem(2).setTitle(activity.getResources().getString(R.string.add_to_featured));

                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Creates a new StoreOrderApi on each menu click, with this adapter as
                            // the callback that receives onResponse.
                            StoreOrderApi api = new StoreOrderApi(activity, ProductAdapter.this);

                            switch (item.getItemId()) {

                                case R.id.menuVisible:

                                    // Saves the state before the request so onResponse can find
                                    // the row and views when the reply arrives.
                                    selectedProduct = product;

                                    selectedPosition = position;

                                    selectedView = ProductViewHolder.this.invisibleLayout;

                                    selectedMenuItem = popupMenu.getMenu().getItem(0);

                                    ((MyApp) activity).showProgress("");

                                    // Sends "0" when the product is currently visible and "1" when
                                    // it is hidden, asking for the opposite state.
                                    api.hideProduct(product.getRecordId(), product.isVisible() ? "0" : "1");

                                    break;

                                case R.id.menuConnect:

                                    Bundle extras = new Bundle();

                                    extras.putString("title", ProductAdapter.this.activity.getResources().getString(R.string.connect_category));
                                    extras.putSerializable("product_data", product);

                                    ((MyApp) ProductAdapter.this.activity).openFragment("ProductCategoryFragment", true, extras);

                                    break;

                                case R.id.menuFeatured:

                                    selectedProduct = product;

                                    selectedPosition = position;

                                    selectedView = ProductViewHolder.this.featuredWrapper;

                                    selectedMenuItem = popupMenu.getMenu().getItem(1);

                                    ((MyApp) activity).showProgress("");

                                    api.setProductFeatured(product.getRecordId());

                                    break;

                                case R.id.menuDelete:

                                    // The delete runs only after the user confirms; the negative
                                    // button just closes the dialog.
                                    new AlertDialog.Builder(ProductAdapter.this.activity)

                                            .setTitle(ProductAdapter.this.activity.getResources().getString(R.string.delete_product))

                                            .setMessage(ProductAdapter.this.activity.getResources().getString(R.string.confirm_delete_product))

                                            .setIcon(android.R.drawable.ic_dialog_alert)

                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    selectedProduct = product;

                                                    selectedPosition = position;

                                                    ((MyApp) activity).showProgress("");

                                                    new StoreOrderApi(activity, ProductAdapter.this).deleteProduct(product.getRecordId());

                                                }

                                            }).setNegativeButton(android.R.string.no, null).show();

                                    break;

                            }

                            return false;

                        }

                    });

                    // Shown through MenuPopupHelper so that setForceShowIcon can display the menu
                    // item icons, anchored at the options button and aligned to the end.
                    MenuPopupHelper menuPopup = new MenuPopupHelper(ProductAdapter.this.activity,

                            (MenuBuilder) popupMenu.getMenu(), ProductViewHolder.this.optionsButton);

                    menuPopup.setForceShowIcon(true);

                    menuPopup.setGravity(Gravity.END);

                    menuPopup.show();

                }

            });

            AppUtils.setTint(pencilIcon, (ContextCompat.getColor(ProductAdapter.this.activity, R.color.adminBlueDark)));

            AppUtils.setTint(connectIcon, (ContextCompat.getColor(ProductAdapter.this.activity, R.color.adminBlueDark)));

        }

    }

    // Holds the spinner of the loading row, so layout_loading_item must define progressBar1.
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingViewHolder(View view) {

            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        }

    }

    // A null entry is shown as a loading row.
    @Override
    public int getItemViewType(int position) {

        return (products.get(position) == null) ? 1 : 0;

    }

    @Override
    public void onResponse(int call, Object response) {

        // Call 4 is handled as the delete reply. A result of "1" removes the entry at the saved
        // position and reports -1; any other result reports -2 with the server's message.
        if (call == 4) {
            ((MyApp) activity).hideProgress();

            try {

                JSONObject jsonResponse = new JSONObject(response.toString());

                if (jsonResponse.getString("result").equals("1")) {

                    products.remove(selectedPosition);

                    this.notifyDataSetChanged();

                    listener.onProductAction(selectedProduct, -1, "");

                } else {

                    listener.onProductAction(selectedProduct, -2, jsonResponse.getString("message"));

                }

            } catch (JSONException e) {

                // Malformed JSON, or a missing result or message key, reports -2 with the fixed
                // text something_went_wrong.
                ThrowableExtension.printStackTrace(e);
                listener.onProductAction(selectedProduct, -2, "something_went_wrong");

            }

        }

        // Call 2 flips the saved product's visibility locally without reading the response, then
        // updates the saved badge view and menu title to match.
        if (call == 2) {
            ((MyApp) activity).hideProgress();

            products.get(selectedPosition).setVisible(!products.get(selectedPosition).isVisible());

            if (products.get(selectedPosition).isVisible()) {

                selectedView.setVisibility(LinearLayout.GONE);

                selectedMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));

            } else {

                selectedView.setVisibility(LinearLayout.VISIBLE);

                selectedMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));

            }

            // notifyDataSetChanged rebinds the visible rows, so bind recomputes each badge from
            // the product flags.
            this.notifyDataSetChanged();

        }

        // Call 3 flips the featured flag the same way, also without reading the response.
        if (call == 3) {

            ((MyApp) activity).hideProgress();

            products.get(selectedPosition).setFeatured(!products.get(selectedPosition).isFeatured());

            if (products.get(selectedPosition).isFeatured()) {

                selectedView.setVisibility(RelativeLayout.GONE);

                selectedMenuItem.setTitle(activity.getResources().getString(R.string.remove_from_featured));

            } else {

                selectedView.setVisibility(RelativeLayout.VISIBLE);

                selectedMenuItem.setTitle(activity.getResources().getString(R.string.add_to_featured));

            }

            this.notifyDataSetChanged();

        }

    }

    // Replaces the list reference and redraws every row. getItemCount and binding then read the
    // new list.
    public void setProducts(ArrayList<PTProductObject> products) {

        this.products = products;

        this.notifyDataSetChanged();

    }

}
