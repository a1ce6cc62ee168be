/*
 * Shows one named fragment under a header. onCreate copies the business, market, subcategory,
 * fragment name and label from the intent extras into fields before super.onCreate runs, then sets
 * the translucent status bar and the header title, and opens the fragment through the inherited
 * openFragment. The back arrow finishes the activity, and server replies only hide the loading
 * indicator, adding an error toast when the request failed.
 */
package com.elroZo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.apiClass;

public class MarketSimple extends MarketActivity implements View.OnClickListener, devTools.ResultListener {
    String fragmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.market_simple);

        //Get Info
        Bundle extras = getIntent().getExtras();
        bizObject = (MarketBizObject) extras.get("app_data");
        marketObject = (MarketObject) extras.get("market_data");
        categoryObject = (CategoryObject) extras.get("subCategory");
        fragmentName = extras.getString("fragment");
        String txt = extras.getString("label");

        // The inherited fields are assigned first, so they are already set when MarketActivity's
        // onCreate runs.
        super.onCreate(savedInstanceState);

        //Set The tags necessary to see the Statusbar translucent
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //Set the title
        setHeaderTitle(txt);

        findViewById(R.id.arrowBack).setOnClickListener(this);
        openFragment(fragmentName, false);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.arrowBack:
                finish();
                break;
        }
    }
    @Override
    public void onResult(int resultType, String jsonResult) {
        // Loading is hidden for every result type; only type 0 also shows the communication error
        // toast.
        hideLoading();
        if (resultType == 0) {
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
