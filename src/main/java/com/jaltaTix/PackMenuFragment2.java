/*
 * Shows a list of the function items returned for id "3", each row with its label and a themed SVG
 * icon that fades in. A tap on a row either opens a module directly or passes the item's fields to
 * BizMenuActions to dispatch. The rows and the click handler read the same menuItems map, whose
 * keys are list positions as strings, so row order and map keys must match.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.PTBizModData;
import com.global.BizMenuActions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.paptap.pt318311.R;

import devTools.AppUtil;
import devTools.DatabaseHelper;
import devTools.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackMenuFragment2  extends BizBaseFragment {

    private ListView menuList;
    /**
     * Filled in onCreateView by getFunctionItems; keys run "0", "1" and so on, and openMenuItem
     * looks them up by row position.
     */
    private HashMap<String, Object> menuItems;
    ArrayList<BookInfo> books = new ArrayList<>();
    /**
     * Set to true once onCreateView has built the list.
     */
    public boolean loaded = false;
    private String pendingText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.pack_menu, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        viewHelper = new DatabaseHelper(activity);
        readArguments();
        setHeaderText(modName);
        ((BizBaseActivity)getActivity()).dismissProgress();
        menuList = (ListView) rootView.findViewById(R.id.pack_menu_list);
        loaded = true;
         // The double-brace block fills the list while it is built, adding items in key order "0"
         // to size-1. The serialVersionUID is there because this anonymous subclass of ArrayList
         // is Serializable.
         final ArrayList<JSONObject> jsonItems = new ArrayList<JSONObject>(){
             private static final long serialVersionUID = -1773393753338094625L;

             {
                 ArrayList<String> ids = new ArrayList<String>();
                 ids.add("3");
                 menuItems = BizDataManager.AppSettings.getFunctionItems(ids, activity);

                 for (int i = 0; i < menuItems.size(); i++) {
                     JSONObject item = (JSONObject) menuItems.get(String.valueOf(i));
                     add(item);
                 }
             }
         };
        imageLoader = new ImageManager(activity);
        // Each row uses the pack_menu_item layout; the base getView fills text1, and the override
        // then replaces its text with the item's label.
        ArrayAdapter<JSONObject> arrayAdapter = new ArrayAdapter<JSONObject>(activity, R.layout.pack_menu_item, android.R.id.text1, jsonItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                JSONObject jsonObject = jsonItems.get(position);
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));

                try {
                    textView.setText(jsonObject.getString("fu_label").trim());
                    ImageView imageView = (ImageView) view.findViewById(R.id.actionImage);
                    // Example: themeUrl "X", theme "Y" and fu_id "9" give the URL
                    // "X/templates/Y/9.svg" and the cache name "9.svg".
                    String iconName = String.format("%s.svg", jsonObject.getString("fu_id"));
                    String url = String.format("%s/templates/%s/%s",
                            AppUtil.getPreference("themeUrl", activity),
                            BizDataManager.AppSettings.ThemeColors.getThemeName(),
                            iconName
                    );
                    String identifier = String.format("theme/%s",BizDataManager.AppSettings.ThemeColors.getThemeName());
                    // The icon is loaded at 27 by 27, with the theme text color passed as its
                    // color.
                    int width = 27;
                    int height = 27;
                    imageLoader.loadSvg(url, iconName, imageView, identifier, BizDataManager.AppSettings.ThemeColors.getTextColor(), width, height);
                } catch (JSONException e) {
                    // A row whose JSON lacks a needed key keeps whatever it already shows and gets
                    // no new icon.
                    ThrowableExtension.printStackTrace(e);
                }

                return view;
            }
        };
        // Wraps the adapter so rows fade in. setAbsListView is called before getViewAnimator,
        // which may return null, and the animator is given an 80 ms delay.
        AlphaInAnimationAdapter secondAnimAdapter = new AlphaInAnimationAdapter(arrayAdapter);
        secondAnimAdapter.setAbsListView(menuList);
        if(secondAnimAdapter.getViewAnimator()!=null){
            secondAnimAdapter.getViewAnimator().setAnimationDelayMillis(80);
        }
        // The list gets the animation wrapper built just above.
        menuList.setAdapter(secondAnimAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> paret, View view, int position,long id) {
                openMenuItem(position);
            }
        });
        return rootView;
    }

    /**
     * Gets its result from the fu_id and fu_info fields of the item stored under the row's
     * position key.
     */
    public void openMenuItem(int position) {
        String res = null;
        JSONObject jsonObject = (JSONObject) menuItems.get(String.valueOf(position));
        BizMenuActions menuActions = new BizMenuActions(activity, PackMenuFragment2.this);
        try {
            res = jsonObject.getString("fu_id");
            // Items 9, 10 and 11 open a module directly, the rest go through the menu actions
            int status = -1;
            switch (res) {
                case "9":
                    status = 1;
                    break;
                case "10":
                    status = 2;
                    break;
                case "11":
                    status = 0;
                    break;
            }
            // Case 0, for fu_id "11", opens module "32". Cases 1 and 2, for "9" and "10", open
            // module "35" with fu_info as both row id and instance id. Both module paths need a
            // numeric fu_info, so "abc" would throw.
            PTBizModData md;
            switch (status) {
                case 0:
                    md = new PTBizModData();
                    md.setRowId(Integer.parseInt(jsonObject.getString("fu_info")));
                    md.setBizModId("32");
                    md.setBizModName(jsonObject.getString("fu_label"));
                    md.setIncludesStructure(true);
                    md.setViewType(jsonObject.getString("fuselector"));
                    menuActions.openModule(md, "0");
                    break;
                case 1:
                case 2:
                    md = new PTBizModData();
                    md.setRowId(Integer.parseInt(jsonObject.getString("fu_info")));
                    md.setBizModId("35");
                    md.setBizModName(jsonObject.getString("fu_label"));
                    md.setIncludesStructure(true);
                    md.setViewType(jsonObject.getString("fuselector"));
                    md.setBizModInstanceId(Integer.parseInt(jsonObject.getString("fu_info")));
                    menuActions.openModule(md, "0");
                    break;
                default:
                    // Any other item passes its label, fu_bool1 to fu_bool4 and fu_info to
                    // BizMenuActions, then dispatches by fuselector.
                    menuActions.setModuleName(jsonObject.getString("fu_label"));
                    menuActions.setSubtitle(jsonObject.getString("fu_bool1").trim());
                    menuActions.setActionLabel(jsonObject.getString("fu_bool2").trim());
                    menuActions.setLayoutName(jsonObject.getString("fu_bool3").trim());
                    menuActions.setRowId(jsonObject.getString("fu_bool4").trim());
                    menuActions.setShareMessage(jsonObject.getString("fu_info"));
                    menuActions.dispatchAction(jsonObject.getString("fuselector"));
                    break;
            }
        } catch (Exception e) {
            // A missing key or a non-numeric fu_info ends here, and nothing opens.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        // The theme gradient is applied again on every resume, before the base-class onResume.
        applyThemeGradient(false);

        super.onResume();
    }

}
