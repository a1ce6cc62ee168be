/*
 * Shows a draggable list of PTBizLevelData entries and binds each row's title, description, icon
 * and overlays. The row layout is picked from the public mediaType and layoutStyle fields and from
 * each item's content value, so callers set those fields before rows are bound. Row clicks and the
 * edit action go back to the owner through SelectorCallback. Hide and delete requests go to
 * AdminElementManager, and the pending fields remember the row until onResult gets the JSON reply
 * and updates the list. In layoutStyle 12, a long click turns on a shared selection mode in which
 * clicks toggle each item's toDelete flag.
 */
package com.meldeto;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.elements.AdminElementManager;
import com.admin.elements.BizUtils;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.paptap.pt318311.R;
import com.squareup.picasso.Picasso;
import com.woxthebox.draglistview.DragItemAdapter;

import devTools.AppUtils;
import devTools.ImageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class MediaSelectorAdapter extends DragItemAdapter implements AdminElementManager.ResultListener {
    // Position is the row index, with action "" for a click or "longClick" for a long click. After
    // a request, position is -1 when a delete succeeded, or -2 with the server message or
    // "something_went_wrong" on failure.
    public interface SelectorCallback {
        void onItemAction(PTBizLevelData item, int position, String action); }

    // View type returned for items whose content value is 0; every other item gets 401, and
    // inflateHolder branches on this.
    private static final int LIST_ITEM = 400;
    public PTAppData appData;
    // mediaType and layoutStyle are read on every inflate and bind, so a change only shows after
    // the rows are rebound; sourceType and sourceId are copied into an item only when it is opened
    // for editing.
    public int mediaType;
    public int sourceType;
    public int sourceId;
    public int layoutStyle;
    public boolean isSelectionLocked = false;
    public boolean isDragging = false;
    // One flag shared by all rows: while true, a click toggles the clicked item's toDelete flag
    // instead of reporting the click, and layoutStyle 12 rows show the mark icon and shade.
    public boolean selectionActive = false;

    // Set by the long click that starts selection mode; that listener returns false, so Android
    // still delivers a click afterwards, and this flag makes that click be ignored once instead of
    // toggling the item straight back off.
    private boolean skipNextClick = false;
    private ImageManager imageLoader;
    private Activity activity;
    private final SelectorCallback callback;
    private int dragHandleId;
    private boolean dragOnLongPress;

    // Sends hide and delete requests with this adapter as the listener, so the replies arrive in
    // onResult.
    private AdminElementManager presenter;

    // Temp items for later processing
    private PTBizLevelData pendingItem;
    // Only one request is tracked at a time: a second hide or delete sent before the first reply
    // overwrites these values, and onResult then applies the reply to the later row.
    private int pendingPosition;
    private MenuItem pendingMenuItem;
    private LinearLayout pendingLayout;

    // The list goes to DragItemAdapter through setItemList and is afterwards reached as mItemList;
    // the adapter keeps the same list object and removes items from it after a delete.
    public MediaSelectorAdapter(Activity activity, ArrayList<PTBizLevelData> data, int dragHandleId, boolean dragOnLongPress, SelectorCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
        imageLoader = new ImageManager(this.activity);

        setItemList(data);

        presenter = new AdminElementManager(activity, appData, this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        return inflateHolder(parent, viewType);
    }

    // Folder rows (LIST_ITEM) use the video folder layout when mediaType is 24 or 4 and the plain
    // folder layout otherwise. Other rows use mediaType: 24, 3 and 4 each have their own layout,
    // and 4 with layoutStyle 12 uses the photo grid layout. For example, mediaType 4, layoutStyle
    // 12 and content 1 give type 401 and list_selector_gallery_photo.
    public SelectorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v;
        SelectorViewHolder viewHolder;

        if (viewType == LIST_ITEM) {
            if(mediaType == 24 || mediaType == 4) {
                v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_video_folder, parent, false);
            } else {
                v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_folder, parent, false);
            }
        } else {
            if(mediaType == 24) {
                v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_video, parent, false);
            } else if(mediaType == 3) {
                v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_news, parent, false);
            } else if(mediaType == 4) {
                if(layoutStyle == 12) {
                    v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_gallery_photo, parent, false);
                } else {
                    v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector_gallery, parent, false);
                }
            } else {
                v = LayoutInflater.from(this.activity).inflate(R.layout.list_selector, parent, false);
            }
        }
        viewHolder = new SelectorViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((SelectorViewHolder) holder, position);
    }

    // DragItemAdapter's typed overload and the RecyclerView overload above both route into
    // bindViewHolder, so binding logic lives in one place.
    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindViewHolder((SelectorViewHolder) holder,  position);
    }

    public void bindViewHolder(final SelectorViewHolder holder, final int position) {
        // Lets DragItemAdapter do its own binding for this holder before the row content is filled
        // in.
        super.onBindViewHolder(holder, position);

        final PTBizLevelData item = (PTBizLevelData) mItemList.get(position);

        holder.bind(item, callback, position);
    }

    @Override
    public int getItemViewType (int position){
        PTBizLevelData data = (PTBizLevelData) mItemList.get(position);

        // A content value of 0 marks a folder-type row; the returned type decides which layout
        // inflateHolder inflates.
        if (data.getContent() == 0) {
            return LIST_ITEM;
        } else {
            return 401;
        }
    }

    @Override
    public long getUniqueItemId(int position){
        final PTBizLevelData data = (PTBizLevelData) mItemList.get(position);
        // DragItemAdapter tells items apart by this id while they are dragged, so each item's row
        // id is expected to be distinct.
        return data.getRowId();
    }

    @Override
    public int getItemCount(){
        return mItemList.size();
    }

    // Only resets every item's toDelete flag; selectionActive and the views are left as they are,
    // so the caller must leave selection mode and refresh the list itself.
    public void clearSelection() {
        for(Object data : mItemList) {
            ((PTBizLevelData) data).setToDelete(false);
        }
    }

    // The layouts differ, so some of these lookups return null in some layouts; bind checks
    // gradientTop before touching the gradient views.
    class SelectorViewHolder extends DragItemAdapter.ViewHolder  {
        TextView title;
        TextView description;
        ImageView optionsButton;
        ImageView dragImage;
        ImageView levelIcon;
        LinearLayout invisibleLayout;
        LinearLayout contentWrapper;
        ImageView invisibleIcon;

        LinearLayout gradientTop;
        LinearLayout gradientBottom;
        ImageView markIcon;
        ImageView photoShade;

        SelectorViewHolder(View itemView) {
            // The drag handle id and long-press flag configure how DragItemAdapter starts a drag
            // from this row.
            super(itemView, dragHandleId, dragOnLongPress);
            title = (TextView) itemView.findViewById(R.id.listTitle);
            description = (TextView) itemView.findViewById(R.id.listDescription);
            dragImage = (ImageView) itemView.findViewById(R.id.dragImage);
            optionsButton = (ImageView) itemView.findViewById(R.id.textViewOptions);
            levelIcon = (ImageView) itemView.findViewById(R.id.levelIcon);
            invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
            contentWrapper = (LinearLayout) itemView.findViewById(R.id.contentWrapper);
            invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);

            gradientTop = (LinearLayout) itemView.findViewById(R.id.gradientShadeTop);
            gradientBottom = (LinearLayout) itemView.findViewById(R.id.gradientShadeBottom);
            markIcon = (ImageView) itemView.findViewById(R.id.markIcon);
            photoShade = (ImageView) itemView.findViewById(R.id.photoShade);
        }

        /**
         * Each call re-sets text, visibility, listeners and icon, because recycled holders keep
         * whatever the previous item left on them.
         */
        void bind(final PTBizLevelData item, final SelectorCallback callback, final int position) {

            // The invisibleLayout overlay marks items that are set to hidden.
            if(item.isVisible()) {
                invisibleLayout.setVisibility(View.GONE);
            } else {
                invisibleLayout.setVisibility(View.VISIBLE);
            }
            this.title.setText(AppUtils.unescapeQuotes(item.getHeader()));

            // The description depends on mediaType. With 24, folder items show counts such as "(3
            // videos, 2 folders)" and others show the description. With 3, it shows the local date
            // and time. With 4, content 1 shows "(12 photos)" and other items show folder and
            // album counts. Any other value shows the description.
            if(mediaType == 24) {
                String finalString = AppUtils.unescapeQuotes(item.getDesc());
                String totalContent = null;
                if(item.getContent() == 0){
                    totalContent = String.format("(%s %s, %s %s)",
                            item.getVideos(),
                            activity.getResources().getString(R.string.videos),
                            item.getFolders(),
                            activity.getResources().getString(R.string.folders));
                    finalString = totalContent;
                }

                this.description.setText(finalString);
            } else if(mediaType == 3) {
                String date = AppUtils.toLocalDate(item.getDate());
                String time = AppUtils.toLocalTime(item.getDate());
                this.description.setText(String.format("%s %s", date, time));
            } else if(mediaType == 4) {
                if(item.getContent() == 1){
                    this.description.setText(String.format("(%s %s)",
                            item.getPhotos(),
                            activity.getResources().getString(R.string.photos)));
                }else{
                    this.description.setText(String.format("(%s %s, %s %s)",
                            item.getFolders(),
                            activity.getResources().getString(R.string.folders),
                            item.getAlbums(),
                            activity.getResources().getString(R.string.albums)));
                }
            } else {
                this.description.setText(AppUtils.unescapeQuotes(item.getDesc()));
            }

            // The listener reads the item at the position captured at bind time, so the toggle
            // hits whichever item is now at that index.
            contentWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!selectionActive) {
                        callback.onItemAction(item, position, "");
                    } else {
                        // In selection mode a click toggles the item's selection
                        if(!skipNextClick) {
                            ((PTBizLevelData) mItemList.get(position)).setToDelete(!((PTBizLevelData) mItemList.get(position)).isToDelete());
                            // Rebinds every row so the mark icons and shades match the new flags.
                            notifyDataSetChanged();
                        } else {
                            // Uses up the flag set by the long click, so the click that follows it
                            // leaves the item selected.
                            skipNextClick = false; }
                    }
                }
            });

            // Long-click selection exists only in layoutStyle 12; in other layouts selectionActive
            // is never turned on by this adapter.
            if(layoutStyle == 12) {
                contentWrapper.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Once selection mode is active, further long clicks do nothing; the first
                        // one marks its own item and reports "longClick" to the owner.
                        if(!selectionActive) {
                            callback.onItemAction(item, position, "longClick");
                            selectionActive = true;
                            skipNextClick = true;
                            ((PTBizLevelData) mItemList.get(position)).setToDelete(true);
                            markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                            notifyDataSetChanged();
                        }
                        return false;
                    }
                });

                // While selecting, the drag handle and bottom gradient are hidden and the mark
                // icon and shade are shown; outside selection mode it is the reverse.
                if(selectionActive) {
                    gradientBottom.setVisibility(View.GONE);
                    dragImage.setVisibility(View.GONE);
                    markIcon.setVisibility(View.VISIBLE);
                    photoShade.setVisibility(View.VISIBLE);
                } else {
                    gradientBottom.setVisibility(View.VISIBLE);
                    dragImage.setVisibility(View.VISIBLE);
                    markIcon.setVisibility(View.GONE);
                    photoShade.setVisibility(View.GONE);
                }

                // A selected item's thumbnail shrinks inside 50 px padding with FIT_XY and loses
                // its shade. An unselected one fills the cell with CENTER_CROP and keeps the shade
                // only while selection mode is on.
                if (((PTBizLevelData) mItemList.get(position)).isToDelete()) {
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_blue));
                    levelIcon.setPadding(50,50,50,50);
                    levelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoShade.setVisibility(View.GONE);
                } else {
                    markIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.round_grey));
                    levelIcon.setPadding(0,0,0,0);
                    levelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if(selectionActive) {
                        photoShade.setVisibility(View.VISIBLE);
                    }
                }
            }

            // isEmpty is called on the icon value, so items are expected to carry a non-null icon
            // string.
            String imageToLoad = item.getIcon();

            if (!imageToLoad.isEmpty()) {
                if(mediaType == 24 && item.getContent() == 1) {
                    // The Target rounds the loaded bitmap's corners with radius 10; on failure the
                    // view keeps its previous image.
                    com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            levelIcon.setImageBitmap(AppUtils.roundCorners(bitmap, 10));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.with(activity).load(imageToLoad).into(target);
                    // Picasso holds targets only weakly, so storing the Target in the view's tag
                    // keeps it alive until the image arrives.
                    levelIcon.setTag(target);

                } else {
                    if(layoutStyle == 12) {
                        // The tag records which URL this view is loading, set before loadUrl
                        // starts.
                        levelIcon.setTag(item.getIcon());

                        imageLoader.loadUrl(imageToLoad, activity, levelIcon);

                    } else {
                        // Builds "<base>/bizImages/<icon>" from the "paptapUrl" preference, and
                        // chooseUrl picks between that and the raw icon value. For example, icon
                        // "a.png" gives "<base>/bizImages/a.png". The image is cached under
                        // bizImages/<bizId> at 100 by 100.
                        imageLoader.displayImageForced(AppUtils.chooseUrl(String.format("%s/bizImages/%s",
                                        AppUtils.getPreference("paptapUrl", activity),
                                        imageToLoad),
                                imageToLoad),
                                activity,
                                levelIcon,
                                String.format("bizImages/%s",
                                        BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100, false);
                    }
                }
            } else {
                // With no icon, a placeholder is chosen by mediaType; mediaType 24 items with
                // content 1 get a rounded one to match their loaded images.
                if(mediaType == 24) {
                    if(item.getContent() == 1){
                        Bitmap placeholderImage = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.gallery_placeholder)).getBitmap();
                        levelIcon.setImageBitmap(AppUtils.roundCorners(placeholderImage, 10));
                    }else{
                        levelIcon.setImageResource(R.drawable.gallery_placeholder);
                    }

                } else if(mediaType == 3) {
                    levelIcon.setImageResource(R.drawable.video_placeholder);
                } else {
                    levelIcon.setImageResource(R.drawable.list_no_image_square);
                }
            }

            AppUtils.setTint(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("RestrictedApi")
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(activity, optionsButton, Gravity.END);
                    popup.inflate(R.menu.list_actions);

                    // The second entry of list_actions is the visibility toggle; its title names
                    // the opposite of the item's current state.
                    if(item.isVisible()) {
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_visible));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menuVisible:
                                    pendingItem = item;
                                    // indexOf finds the item's current index instead of the bound
                                    // position, so the reply updates the right entry even if the
                                    // list moved since binding.
                                    pendingPosition = mItemList.indexOf(item);
                                    pendingLayout = invisibleLayout;
                                    pendingMenuItem = popup.getMenu().getItem(1);
                                    ((MyApp) activity).showLoader("");
                                    // Sends "0" to hide a visible item and "1" to show a hidden
                                    // one; the local flag is only changed in onResult after the
                                    // reply.
                                    presenter.hideElement(item.getRowId(), mediaType, item.isVisible() ? "0" : "1");
                                    break;
                                case R.id.menuDelete:
                                    new android.support.v7.app.AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_element))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_element))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    pendingItem = item;
                                                    // The index is taken only when the user confirms,
                                                    // and onResult removes that index once the delete
                                                    // succeeds.
                                                    pendingPosition = mItemList.indexOf(item);

                                                    ((MyApp) activity).showLoader("");
                                                    presenter.deleteElement(item.getRowId(), mediaType);
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                                case R.id.menuEdit:
                                    // Stamps the list item itself with mediaType, sourceType and
                                    // sourceId before serializing it, so the edit screen gets the
                                    // context along with the item data.
                                    item.setModId(mediaType);
                                    item.setLevelNo(sourceType);
                                    item.setParent(sourceId);

                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    Type type = new com.google.gson.reflect.TypeToken<PTBizLevelData>() {
                                    }.getType();
                                    // The item is passed to EditElementFragment as a Gson JSON
                                    // string under "element_data".
                                    String json = gson.toJson(item, type);

                                    Bundle argsEdit = new Bundle();
                                    argsEdit.putString("title", activity.getResources().getString(R.string.edit_element));
                                    argsEdit.putString("element_data", json);

                                    ((MyApp) activity).openFragment("EditElementFragment", true, argsEdit);
                                    break;
                            }
                            // Returns false for every choice; each action is handled fully in the
                            // switch.
                            return false;
                        }
                    });

                    MenuItem menuItem = popup.getMenu().findItem(R.id.menuConnect);
                    // The connect entry is hidden when the "services" permission check returns
                    // true.
                    if (BizUtils.hasPermission("services")) {
                        menuItem.setVisible(false);
                    }

                    // MenuPopupHelper is shown instead of the PopupMenu itself so that menu icons
                    // are forced visible; this is restricted support API, hence the lint
                    // suppression.
                    MenuPopupHelper menuPopup = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), optionsButton);
                    menuPopup.setForceShowIcon(true);
                    menuPopup.setGravity(Gravity.END);

                    menuPopup.show();
                }
            });

            //Setting gradient shades
            if (gradientTop != null){
                // The top shade fades from dark to transparent downward and the bottom shade does
                // the reverse, both with radius 10; the drag and options icons are tinted white to
                // stand out on them.
                GradientDrawable grad1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0xcc000000, 0x00000000});
                grad1.setCornerRadius(10);
                AppUtils.setBackgroundCompat(gradientTop, grad1);

                GradientDrawable grad2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0x00000000, 0xcc000000});
                grad2.setCornerRadius(10);
                AppUtils.setBackgroundCompat(gradientBottom, grad2);

                AppUtils.setTint(dragImage, ContextCompat.getColor(activity, R.color.white));
                AppUtils.setTint(optionsButton, ContextCompat.getColor(activity, R.color.white));
            }

        }

        @Override
        public boolean onItemLongClicked(View view) { return true; }
    }

    @Override
    public void onResult(int command, Object result) {
        // 303 - delete object result
        // 302 - visible/invisible result

        if(command == 303) {
            // 303 - Delete object result
            ((MyApp) activity).hideLoader();
            try {
                // The reply is JSON whose "code" is "1" on success; any other code forwards
                // "message" with position -2, and a parse failure reports "something_went_wrong".
                JSONObject jObj = new JSONObject(result.toString());

                if (jObj.getString("code").equals("1")) {
                    // Update local list
                    mItemList.remove(pendingPosition);
                    notifyDataSetChanged();
                    callback.onItemAction(pendingItem, -1, "");
                } else {
                    callback.onItemAction(pendingItem, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                callback.onItemAction(pendingItem, -2, "something_went_wrong");
            }
        }

        if(command == 302) {
            // 302 - Visible/invisible object result
            ((MyApp) activity).hideLoader();
            try {
                JSONObject jObj = new JSONObject(result.toString());

                if (jObj.getString("code").equals("1")) {
                    // Set visible/invisible
                    if(pendingItem.isVisible()) {
                        pendingLayout.setVisibility(View.GONE);
                        pendingMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
                        ((PTBizLevelData) mItemList.get(pendingPosition)).setVisible(false);
                    } else {
                        pendingLayout.setVisibility(View.VISIBLE);
                        pendingMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
                        ((PTBizLevelData) mItemList.get(pendingPosition)).setVisible(true);
                    }
                    // Rebinds all rows so other holders showing this item pick up the new state.
                    notifyDataSetChanged();
                } else {
                    callback.onItemAction(pendingItem, -2, jObj.getString("message"));
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                callback.onItemAction(pendingItem, -2, "something_went_wrong");
            }
        }
    }
}
