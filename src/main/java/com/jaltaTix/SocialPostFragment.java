/*
 * Shows one social network post on a detail screen. onCreateView reads a serialized string map of
 * post fields from the arguments, then fillPost writes them into the inflated layout: header text,
 * an optional link row, relative time, author icon, per-network likes and retweets, and a photo or
 * an embedded video player. Theme colours come from the shared app settings throughout. The
 * lifecycle callbacks switch between the host's back and list buttons, pause the web views and
 * expand the toolbar that onCreateView collapsed.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;

import java.util.Date;
import java.util.HashMap;

public class SocialPostFragment extends BizBaseFragment {

    /**
     * Post fields keyed by name; fillPost calls trim or equals on most of them, so every key it
     * reads must map to a non-null string or a NullPointerException follows.
     */
    HashMap<String,String> postData;
    /**
     * Created before fillPost runs, because the video branch sets its autoPlay flag and installs
     * it on the web view.
     */
    UrlWebViewClient webClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.layout_social_post, container, false);

        activity = (Activity) rootView.getContext();
        this.inflater = inflater;

        imageLoader = new ImageManager(activity);

        // readArguments fills the inherited argument fields first; the post map comes from the
        // "post_data" argument and must be a HashMap, or the cast throws ClassCastException.
        readArguments();
        postData =  (HashMap<String,String>) getArguments().getSerializable("post_data");


        applyThemeGradient(false);
        collapseToolbar();

        webClient = new UrlWebViewClient();
        fillPost();
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillPost(){

        // The post type picks the media section at the end of fillPost: only "photo" and "video"
        // are handled.
        final String urlTable = postData.get("type");
        final ImageView bigImage = (ImageView) rootView.findViewById(R.id.postBigImage);
        final TextView bigHeader = (TextView) rootView.findViewById(R.id.postBigHeader);
        webView = (WebView) rootView.findViewById(R.id.webViewPost);
        // Both media views start hidden and the image is cleared, so at most the one branch chosen
        // below shows anything.
        webView.setVisibility(View.GONE);
        bigImage.setVisibility(View.GONE);
        bigImage.setImageDrawable(null);

        // Caption, description and message are joined with "<br>" only between non-empty parts, so
        // caption "A", an empty description and message "B" give "A<br>B".
        String text = "";

        if(!postData.get("caption").trim().equals(""))
            text = String.format("%s%s",text,postData.get("caption").trim());
        if(!postData.get("description").trim().equals(""))
            text = String.format("%s%s%s",text,text.equals("")?"":"<br>",postData.get("description").trim());
        if(!postData.get("message").trim().equals(""))
            text = String.format("%s%s%s",text,text.equals("")?"":"<br>",postData.get("message").trim());

        // The flagged fromHtml overload exists from API 24, and older devices use the
        // single-argument form; both first turn backslash-escaped quotes back into plain ones, so
        // it\'s becomes it's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            bigHeader.setText(Html.fromHtml(text.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""),Html.FROM_HTML_MODE_LEGACY));
        else
            bigHeader.setText(Html.fromHtml(text.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));

        bigHeader.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));

        // A non-empty story replaces the name as the small header; either one is trimmed and
        // unescaped the same way as the body text.
        String nameText = String.format("%s",postData.get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        if(!postData.get("story").equals("")) nameText = String.format("%s",postData.get("story").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        TextView name = (TextView) rootView.findViewById(R.id.postHeader);
        name.setText(nameText);
        name.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));

        TextView linkT = (TextView) rootView.findViewById(R.id.postLink);

        // The link row shows for "link" posts, or for a non-empty link on twitter or yelp;
        // otherwise it is emptied and hidden. The trimmed link is kept as the view tag and read
        // back by the click handler.
        if (postData.get("type").trim().equals("link") ||(!postData.get("link").trim().equals("") && (postData.get("network").equals("twitter") || postData.get("network").equals("yelp")))) {
            linkT.setText(postData.get("link").trim());
            linkT.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getLinkColor()));
            linkT.setPaintFlags(linkT.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            linkT.setTag(postData.get("link").trim());
            linkT.setVisibility(View.VISIBLE);
             linkT.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     String link = view.getTag().toString();

                     if(link == null) return;

                     String  fullLink = link;
                     if (!fullLink.startsWith("http://") && !fullLink.startsWith("https://"))
                         fullLink = String.format("http://%s",fullLink );

                     final Intent outIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fullLink));

                     activity.startActivity(outIntent);
                 }
             });
        }
        else{
            linkT.setText("");
            linkT.setVisibility(View.GONE);
        }

        // Separators, time and counters use the alpha variant of the primary colour from
        // AppUtils.getAlphaColor rather than the full colour.
        LinearLayout  separator2 = (LinearLayout) rootView.findViewById(R.id.vSaparetor2);
        LinearLayout   separator = (LinearLayout) rootView.findViewById(R.id.vSaparetor1);
        separator2.setBackgroundColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        separator.setBackgroundColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));

        TextView postTimeT = (TextView) rootView.findViewById(R.id.postTime);
        postTimeT.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        // created_time is treated as seconds and multiplied by 1000 to match the millisecond
        // clock, so "90" becomes 90000 ms; an empty value leaves the time blank, and a non-numeric
        // one throws NumberFormatException.
        if (!postData.get("created_time").equals("")) {
            Date currentDate = new Date();
            Long curDate = currentDate.getTime();
            postTimeT.setText(AppUtils.formatTimeDifference(Long.valueOf(1000 * Long.valueOf(postData.get("created_time"))), curDate));
        }
        ImageView postIconV = (ImageView) rootView.findViewById(R.id.postIcon);
        // For facebook the sender id is turned into a Graph API picture URL; for other networks
        // fromid is loaded as an image URL directly, in both cases at 26 by 26.
        if(!postData.get("fromid").trim().equals(""))
        {
            switch (postData.get("network")){
                case "facebook":
                    imageLoader.loadUrlSized(String.format("https://graph.facebook.com/%s/picture",postData.get("fromid")), activity, postIconV, 26, 26);
                    break;
                default:

                    imageLoader.loadUrlSized(postData.get("fromid"), activity, postIconV, 26, 26);
                    break;
            }
        }

        TextView socialImage = (TextView) rootView.findViewById(R.id.fbLikes);
        socialImage.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));
        TextView tweetLikes = (TextView) rootView.findViewById(R.id.tweetLikes);
        tweetLikes.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor()));

        switch (postData.get("network")){
            case "instagram":
            case "facebook":
                socialImage.setText(String.format("%s Likes",postData.get("likesCount")));
                break;
            case "googleplus":
                socialImage.setText(String.format("%s Likes",postData.get("likesCount")));
                break;
            // Twitter hides the likes label and shows retweets instead; each count switches to the
            // link colour when its self flag is "yes".
            case "twitter":
                tweetLikes.setVisibility(View.VISIBLE);
                int color = AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getPrimaryColor());
                int mentioneColor = color;
                if(postData.get("selfTweet").equals("yes")) mentioneColor = Color.parseColor(BizDataManager.AppSettings.ThemeColors.getLinkColor());
                int likesColor = color;
                if(postData.get("selfLike").equals("yes")) likesColor = Color.parseColor(BizDataManager.AppSettings.ThemeColors.getLinkColor());

                socialImage.setVisibility(View.GONE);
                socialImage.setText(String.format("%s Likes",postData.get("likesCount")));
                socialImage.setTextColor(likesColor);
                tweetLikes.setText(String.format("%s Retweets ",postData.get("tweetCount")));
                tweetLikes.setTextColor(mentioneColor);

                break;
            // Yelp adds its rating image from rateimg, sized 166 by 30, next to the likes count.
            case "yelp":
                ImageView yelpLike = (ImageView) rootView.findViewById( R.id.yelpLikeImg);
                yelpLike.setVisibility(View.VISIBLE);
                imageLoader.loadUrlSized(postData.get("rateimg"), activity, yelpLike, 166, 30);
                socialImage.setText(String.format("%s Likes",postData.get("likesCount")));
                break;

        }

        // Only a non-empty mediaUrlString shows the big image, and only an added_video post with a
        // videoSource shows the web view; every other case leaves both hidden.
        switch (urlTable){
            case "photo":
                if (!postData.get("mediaUrlString").trim().equals("")) {
                    bigImage.setVisibility(View.VISIBLE);
                    imageLoader.loadUrl(postData.get("mediaUrlString").trim(), activity, bigImage);
                }
                break;
            case "video":

                            if (postData.get("status_type").trim().equals("added_video") && !postData.get("videoSource").trim().equals("")) {
                                webView.setVisibility(View.VISIBLE);

                                // The embedded player needs JavaScript and a chrome client;
                                // autoPlay is set on the shared client before it is attached.
                                final WebChromeClient chromeClient = new WebChromeClient();
                                webView.setWebChromeClient(chromeClient);
                                webClient.autoPlay = true;
                                webView.setWebViewClient(webClient);

                                final WebSettings settings = webView.getSettings();
                                settings.setJavaScriptEnabled(true);
                                settings.setJavaScriptCanOpenWindowsAutomatically(true);

                                // Any source containing "youtube", in any letter case, is reduced
                                // to its video id and opened as a YouTube embed page.
                                if (postData.get("videoSource").toLowerCase().contains("youtube")) {

                                    String videoUrlString = String.format("https://www.youtube.com/embed/%s", AppUtils.extractYoutubeId(postData.get("videoSource").trim()));
                                    webView.loadUrl(videoUrlString);

                                } else {
                                    // Other sources go into an HTML5 video tag; htmlEncode stops
                                    // quotes and ampersands from ending the src attribute, and %%
                                    // prints a literal percent sign for the width.
                                    String videoUrl = String.format("<body style=\"background-color: #000000;\"><video controls autoplay name=\"media\" style=\"width:100%%; background-color: #000000;\"><source src=\"%s\" type=\"video/mp4\"></video></body>", TextUtils.htmlEncode(postData.get("videoSource").trim()));
                                    webView.loadDataWithBaseURL(null, videoUrl, "text/html", "UTF-8", null);
                                }
                            }
                            break;

        }

        // The host must be a BizBaseActivity; its progress indicator is dismissed once the post
        // has been filled in.
        final BizBaseActivity creator = (BizBaseActivity) this.getActivity();
        creator.dismissProgress();
    }



    @Override
    public void onDetach () {
        // Puts the list buttons back when the post screen goes away; onResume shows the back
        // button in their place.
        showListButtons();
        super.onDetach();


    }

    @Override
    public void onResume() {
        super.onResume();

        showBackButton();

    }

    // Pause the WebView
    @Override
    public void onPause() {

        // Both web views are null-checked, since webView is set only in fillPost and
        // webViewSecondary is inherited; WebView.onPause pauses what processing it can, such as
        // animations.
        if (webView != null)
            webView.onPause();

        if (webViewSecondary != null)
            webViewSecondary.onPause();

        // Reverses the collapseToolbar call from onCreateView before the base class pauses.
        expandToolbar();
        super.onPause();
    }

}
