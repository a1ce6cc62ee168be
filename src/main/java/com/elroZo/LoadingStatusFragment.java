package com.elroZo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.MarketBizObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the market fragments. Subclasses inflate their view into rootView; a finished request
 * (super.onResult) ends the host's loading state. The helpers open a business's market page or
 * the business app itself through the host MarketActivity.
 */
public abstract class LoadingStatusFragment extends Fragment implements devTools.ResultListener {

    public View rootView;
    public Typeface regularFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avantgargotitctregular.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        return rootView;
    }

    @Override
    public void onResult(int requestCode, String result) {
        if (getActivity() != null) {
            ((MarketActivity) getActivity()).hideLoading();
        }
    }

    public void showNoInternet(boolean fullScreen) {
        ((MarketActivity) getActivity()).showNoInternet(fullScreen);
    }

    public void showServiceUnavailable(boolean fullScreen) {
        ((MarketActivity) getActivity()).showServiceUnavailable(fullScreen);
    }

    /**
     * Opens the business's market page (MainApp).
     */
    public void openMainApp(MarketBizObject biz) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("app_data", biz);
        bundle.putSerializable("market_data", ((MarketActivity) getActivity()).marketObject);
        Intent intent = new Intent(getActivity(), MainApp.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the business app behind the loading layer.
     */
    public void showLoading(MarketBizObject biz) {
        ((MarketActivity) getActivity()).showLoading();
        openBiz(biz);
    }

    public void openBiz(MarketBizObject biz) {
        ((MarketActivity) getActivity()).launchApp(biz);
    }

    /**
     * Opens the business app on the screen a market notification points to, as a push of that
     * type would.
     */
    public void showLoadingThenOpen(MarketBizObject biz, BookInfo push) {
        Bundle extras = new Bundle();
        try {
            JSONObject params = new JSONObject();
            params.put("push_id", String.valueOf(push.getPageIndex()));
            params.put("biz_id", String.valueOf(push.getPageCount()));
            params.put("fragment_to_open", push.getLabel());
            params.put("mod_id", push.getSummary());
            params.put("level", push.getReview());
            params.put("external_id", push.getNote());
            extras.putString("extra_params", params.toString());
        } catch (JSONException ex) {
            Log.e("error", ex.getMessage());
        }
        extras.putString("push_type", push.getKeyword());
        extras.putString("message", push.getLanguage());
        ((MarketActivity) getActivity()).showLoading();
        ((MarketActivity) getActivity()).launchApp(biz, extras);
    }
}
