/*
 * Shows a full-screen greeting fetched from the server for one push message. onCreate requests it
 * through apiClass with call id 5, onResult parses the reply, and showGreeting inflates the layout
 * the reply names, fills the three text views, loads the background with Picasso and resolves
 * fonts. The greeting stays at alpha 0 and the progress indicator stays up until the fonts are
 * settled. That happens at once when every font is blank or found locally, otherwise after
 * DownloadFontAsync reports through onLoaded or onEmpty. textViews is shared by showGreeting and
 * onLoaded and must stay index-aligned with the fonts still to download.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.AppUtils;
import devTools.DownloadFontAsync;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUp extends BizBaseActivity implements View.OnClickListener, DownloadFontAsync.FontLoadListener, devTools.ResultListener {

    /**
     * Holds what inflate returns in showGreeting. With attachToRoot true that is the container
     * itself, so the fade-in covers the whole container.
     */
    View greetingView ;
    private LayoutInflater inflater = null;
    /**
     * Starts as greeting, main text and signature, then shrinks to the views whose fonts still
     * need downloading, in the same order as the download list.
     */
    ArrayList<TextView> textViews = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Bundle extras= this.getIntent().getExtras(); //get parent bundle from the activity intent
        // extras must be non-null here; md_parent identifies the push whose greeting is requested.
        String md_parent = extras.getString("md_parent"); //get values from the IntentExtras
        bizId = extras.getString("biz_id"); //get values from the IntentExtras


        setContentView(R.layout.frame_greeting_full);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); //lay the content out behind the system bars

        ((ImageView) findViewById(R.id.btnClosePopUp)).setOnClickListener(this);

        if(AppUtils.isNetworkConnected(this)){
            showProgress("");
            // The result arrives in onResult with apiId 5. The biz id in the URL comes from
            // AppSettings.bizInfo, not from the biz_id extra read above.
            new apiClass(5, this, this).execute(String.format("%s/api/get_push.php?action=%s&bizid=%s&push_id=%s", AppUtils.getPreference("paptapUrl", this), "getGreeting", AppSettings.bizInfo.getBizId(), md_parent), AppSettings.bizInfo.getBizId());
        }else{
            // Without a network the popup stays open but empty, showing only the no-internet
            // toast.
            dismissProgress();
            AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet) ,"error");
        }
    }

    private void showGreeting(JSONObject data){

        try {
            // Picks the layout named frame_greeting_ followed by the view_android value. If none
            // exists, the id is 0, inflate throws, and the catch below reveals whatever is shown.
            int resId = getResources().getIdentifier( String.format("frame_greeting_%s", data.getString("view_android")), "layout", getPackageName());
            //load the template
            final RelativeLayout rl = (RelativeLayout) findViewById(R.id.container_main);
            greetingView = inflater.inflate(resId,rl, true);
            // Hidden until fonts are applied, so the text never appears first in the default
            // typeface and then switches.
            greetingView.setAlpha(0);

            //load background image
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    @SuppressWarnings("deprecation")
                    final Drawable clearAbove = new BitmapDrawable(getResources(), bitmap );
                    // The container background is replaced only on success; a failed load leaves
                    // the layout's own background.
                    rl.setBackground(clearAbove);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }

            };
            Picasso.with(this).load(data.getString("background")).into(target);
            // Picasso holds Targets weakly, so the tag keeps this one reachable until the bitmap
            // arrives.
            rl.setTag(target);
            //inject content
            TextView greatings = (TextView) greetingView.findViewById(R.id.greatings);
            TextView mainText = (TextView) greetingView.findViewById(R.id.mainText);
            TextView signature = (TextView) greetingView.findViewById(R.id.signuture);

            textViews.add(greatings);
            textViews.add(mainText);
            textViews.add(signature);

            greatings.setText(data.getString("greeting"));
            mainText.setText(data.getString("main_text"));
            signature.setText(data.getString("signature"));

            // Color.parseColor throws on an unrecognised value, and the catch then reveals the
            // greeting with the texts already set.
            greatings.setTextColor(Color.parseColor(data.getString("color1")));
            mainText.setTextColor(Color.parseColor(data.getString("color2")));
            signature.setTextColor(Color.parseColor(data.getString("color3")));

            ArrayList<String> fontName = new ArrayList<>();
            fontName.add(data.getString("font1"));
            fontName.add(data.getString("font2"));
            fontName.add(data.getString("font3"));
            // Names are matched exactly against the file names in the fonts assets folder.
            List local = Arrays.asList(getResources().getAssets().list("fonts"));

            // fontName and textViews are parallel lists. Each resolved or blank entry is removed
            // from both, and i is stepped back so the entry shifted into slot i is checked next.
            // For example, fonts "", "a.ttf" (in assets) and "b.ttf" (nowhere local) leave
            // fontName ["b.ttf"] and textViews [signature].
            for(int i=0; i<fontName.size(); i++){
                if(fontName.get(i).equals("")){
                    //this font style is not needed
                    fontName.remove(i);
                    textViews.remove(i);
                    i--;
                }else if(local.contains(fontName.get(i))){
                    //this font style is available locally
                    final Typeface localFont = Typeface.createFromAsset(getAssets(), String.format("fonts/%s", fontName.get(i)));
                    textViews.get(i).setTypeface(localFont);

                    fontName.remove(i);
                    textViews.remove(i);
                    i--;
                }else{
                    // An empty path means the font is not stored on the device, so the entry is
                    // kept for download.
                    String localFontPath = AppUtils.getFontPath(fontName.get(i));
                    if(!localFontPath.equals("")){
                        final Typeface localFont = Typeface.createFromFile(localFontPath);
                        textViews.get(i).setTypeface(localFont);

                        fontName.remove(i);
                        textViews.remove(i);
                        i--;
                    }
                }
            }

            if(fontName.size() != 0 ){
                // The greeting is revealed later by onLoaded or onEmpty.
                new DownloadFontAsync(this).execute(fontName);
            }else{
                greetingView.animate().alpha(1).setDuration(500);
                dismissProgress();
            }

        } catch (Exception ex) {
            // Any failure while building the greeting still reveals what was inflated and drops
            // the progress indicator, so the screen does not stay blocked.
            if(greetingView != null){
                greetingView.animate().alpha(1).setDuration(500);
            }
            dismissProgress();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	finish();
		// Set after finish so the popup slides down while the screen below stays put; the close
		// button does the same.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    public void onResult(int apiId, String json){
        super.onResult(apiId, json);
        // Only the greeting call is handled here; other ids are left to the base class.
        if(apiId == 5){
            JSONObject obj = null;
            try {
                // A reply that is not a JSON object ends with a communication-error toast and no
                // greeting.
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgress();
                AppUtils.showToastDefault(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
                return;
            }
            showGreeting(obj);
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btnClosePopUp){
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }

    }

    @Override
    public void onLoaded(ArrayList<Typeface> loadedFonts) {
        // Fonts are applied by position, so loadedFonts must follow the order of the names passed
        // to DownloadFontAsync. With fewer fonts than views, the trailing views keep the default
        // typeface.
        int count = loadedFonts.size();
        for(int i=0; i<count; i++){
            textViews.get(i).setTypeface(loadedFonts.get(i));
        }
        greetingView.animate().alpha(1).setDuration(500);
        dismissProgress();
    }

    @Override
    public void onEmpty() {
        // Reveals the greeting without any downloaded font applied.
        greetingView.animate().alpha(1).setDuration(500);
        dismissProgress();
    }
}
