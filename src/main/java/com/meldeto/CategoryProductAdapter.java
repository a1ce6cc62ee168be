package com.meldeto;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTProductObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.ArrayList;

/**
 * Products to connect to a category (or a loyalty stamp or reward) in the app builder: each row
 * shows the product and a check mark; a tap turns the product's connection on or off, and the
 * screen reads the connections back from the same list when it saves.
 */
public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductAdapter.ProductViewHolder> {

    private Activity activity;
    private ArrayList<PTProductObject> products;
    private int layoutResId;
    private final OnProductClickListener clickListener;
    private final OnProductLongClickListener longClickListener;
    private ImageManager imageLoader;

    public interface OnProductClickListener {
        void onProductClick(PTProductObject product);
    }

    public interface OnProductLongClickListener {
        void onProductLongClick(PTProductObject product);
    }

    public CategoryProductAdapter(Activity activity, ArrayList<PTProductObject> products, int layoutResId, OnProductClickListener clickListener, OnProductLongClickListener longClickListener) {
        this.activity = activity;
        this.products = products;
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        imageLoader = new ImageManager(activity);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.bind(products.get(position));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView image, connectedIcon;
        TextView name, price;

        ProductViewHolder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.prodImage);
            connectedIcon = (ImageView) row.findViewById(R.id.ic_active);
            name = (TextView) row.findViewById(R.id.productName);
            price = (TextView) row.findViewById(R.id.productPrice);
        }

        void bind(final PTProductObject product) {
            name.setText(AppUtils.unescapeQuotes(product.getProductName()));
            price.setText(String.format("%s%s", product.getCurrencySymbol(), product.getPrice()));
            if (!product.getProductImageUrl().isEmpty()) {
                imageLoader.loadUrlSized(product.getProductImageUrl(), activity, image, 150, 100);
            } else {
                image.setImageResource(R.drawable.gallery_placeholder);
            }
            showConnected(product.isConnectedToCat());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    product.setConnectedToCat(!product.isConnectedToCat());
                    showConnected(product.isConnectedToCat());
                    clickListener.onProductClick(product);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longClickListener.onProductLongClick(product);
                    return true;
                }
            });
        }

        private void showConnected(boolean connected) {
            connectedIcon.setImageResource(connected ? R.drawable.ic_active : R.drawable.ic_no_active);
            AppUtils.setTint(connectedIcon, ContextCompat.getColor(activity, connected ? R.color.adminBlueDark : R.color.adminFormBorder));
        }
    }
}
