package com.jaltaTix;

import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.PTProductObject;

/**
 * Click listener of a cart row's plus and minus buttons: hands the tapped button to the
 * checkout popup, which changes the quantity of that row.
 */
class QuantityListener implements View.OnClickListener {
    private final ActionPopUp popup;
    private final View productRow;
    private final TextView quantity;
    private final TextView totalUnitPrice;
    private final PTProductObject product;

    QuantityListener(ActionPopUp popup, View productRow, TextView quantity, TextView totalUnitPrice, PTProductObject product) {
        this.popup = popup;
        this.productRow = productRow;
        this.quantity = quantity;
        this.totalUnitPrice = totalUnitPrice;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        popup.changeQuantity(productRow, quantity, totalUnitPrice, product, v);
    }
}
