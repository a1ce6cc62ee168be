package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.ImageManager;
import devTools.apiClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business's social feed: its posts from the social networks, newest first. A tap opens the
 * post in SocialPostFragment ("Social_Info"), which gets the post's fields as "post_data".
 */
public class SocialFragment extends BizBaseFragment {

    static final int REQUEST_FEED = 1;

    ListView postList;
    final ArrayList<HashMap<String, String>> posts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frame_social, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        imageLoader = new ImageManager(activity);

        readArguments();
        applyThemeGradient(false);
        setHeaderText(modName);

        postList = (ListView) rootView.findViewById(R.id.listBtnList);
        postList.setAdapter(new PostAdapter());
        postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPost(posts.get(position));
            }
        });

        TextView nothingHere = (TextView) rootView.findViewById(R.id.nothingHere);
        nothingHere.setText(getResources().getString(R.string.menu_label_267));
        nothingHere.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

        if (AppUtils.isNetworkConnected(activity)) {
            new apiClass(REQUEST_FEED, this, activity).execute(String.format("%s/api/user_api.php?action=getSocialFeed&bizid=%s", AppUtils.getPreference("paptapUrl", activity), bizId), bizId);
        } else {
            ((BizBaseActivity) getActivity()).dismissProgress();
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
        return rootView;
    }

    @Override
    public void onResult(int requestCode, String result) {
        if (requestCode != REQUEST_FEED) {
            super.onResult(requestCode, result);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        ((BizBaseActivity) getActivity()).dismissProgress();
        posts.clear();
        try {
            JSONArray rows = new JSONArray(result);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                HashMap<String, String> post = new HashMap<>();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    post.put(key, row.getString(key));
                }
                posts.add(post);
            }
        } catch (JSONException e) {
            // an answer that is no list of posts shows the empty feed
            ThrowableExtension.printStackTrace(e);
        }
        rootView.findViewById(R.id.nothingHere).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        ((BaseAdapter) postList.getAdapter()).notifyDataSetChanged();
    }

    private void openPost(HashMap<String, String> post) {
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", bizId);
        bundle.putString("biz_num_mod", bizNumMod);
        bundle.putString("modID", modId);
        bundle.putString("biz_mod_mod_name", modName);
        bundle.putString("ms_level_no", "2");
        bundle.putString("md_parent", "0");
        bundle.putString("ms_view_type", "Social_Info");
        bundle.putString("fromMenu", "0");
        bundle.putSerializable("post_data", post);
        ((BizBaseActivity) getActivity()).openScreen(bundle);
    }

    /**
     * One row per post: the author's picture, the name (or story), how long ago it was posted
     * and the start of its text.
     */
    private class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.layout_social_row, parent, false);
            HashMap<String, String> post = posts.get(position);
            int textColor = Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor());

            TextView header = (TextView) row.findViewById(R.id.postHeader);
            String name = value(post, "story").trim().equals("") ? value(post, "name") : value(post, "story");
            header.setText(name.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            header.setTextColor(textColor);

            TextView text = (TextView) row.findViewById(R.id.postBigHeader);
            String message = value(post, "message").trim().equals("") ? value(post, "caption") : value(post, "message");
            text.setText(message.trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            text.setTextColor(textColor);

            TextView time = (TextView) row.findViewById(R.id.postTime);
            time.setTextColor(AppUtils.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
            if (!value(post, "created_time").equals("")) {
                time.setText(AppUtils.formatTimeDifference(1000 * Long.valueOf(value(post, "created_time")), new Date().getTime()));
            } else {
                time.setText("");
            }

            ImageView icon = (ImageView) row.findViewById(R.id.postIcon);
            String fromId = value(post, "fromid").trim();
            if (fromId.equals("")) {
                icon.setImageResource(R.drawable.avatar);
            } else if (value(post, "network").equals("facebook")) {
                imageLoader.loadUrlSized(String.format("https://graph.facebook.com/%s/picture", fromId), activity, icon, 26, 26);
            } else {
                imageLoader.loadUrlSized(fromId, activity, icon, 26, 26);
            }
            return row;
        }

        private String value(HashMap<String, String> post, String key) {
            return post.get(key) == null ? "" : post.get(key);
        }
    }
}
