/*
 * Shows the child elements of one module level as a drag-to-reorder list and lets the user create,
 * open or reorder them. onCreate reads the module id, name, parent row and level from the
 * arguments. onCreateView sets up the activity's header and turns its delete menu item into a
 * create button. It then either asks orderSaver to load the level or rebuilds the list from the
 * elements already held. The load answer arrives in onResult under id 301, where it is parsed into
 * elements and handed to hideAllSections, which builds the adapter. After a drag that moves an
 * item, the same orderSaver sends the elements list back with the module, level and parent.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.MediaSelectorAdapter;
import com.admin.elements.AdminElementManager;
import com.admin.elements.BizLoader;
import com.biz.dataManagement.PTBizLevelData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paptap.pt318311.R;
import com.woxthebox.draglistview.DragListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import devTools.AppUtils;

public class ElementListFragment extends BaseFormFragment
        implements View.OnClickListener, AdminElementManager.ResultListener {

    DragListView dragListView;
    ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    MediaSelectorAdapter adapter = null;
    /**
     * modId selects the create flow and is passed on to children. parentId is the row whose
     * children are listed. level starts at 1 without arguments and grows by one for each opened
     * child.
     */
    int modId = 0, parentId = 0, level = 1;
    /**
     * Null until the first load, then kept between view creations so onCreateView can redraw
     * without a request while dataChanged is false.
     */
    ArrayList<PTBizLevelData> elements;
    /**
     * Loads levels and saves their order, reporting back to this fragment through onResult.
     */
    AdminElementManager orderSaver;
    String modName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the field defaults stay: module 0, parent 0, level 1 and an empty
        // name. Missing keys in present arguments give 0 for the ints and null for the name.
        if (getArguments() != null) {
            modId = getArguments().getInt("mod_id");
            modName = getArguments().getString("mod_name");
            parentId = getArguments().getInt("parent");
            level = getArguments().getInt("level");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned first because every later view lookup in this class goes through
        // it.
        rootView = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // A new manager is built for each view so its callbacks reach this fragment; it works on
        // the activity's shared appData.
        orderSaver = new AdminElementManager(getActivity(),
                ((MyApp) getActivity()).appData, this);
        ((MyApp) getActivity()).hideMenuItems();
        ((MyApp) getActivity()).applyHeaderStyle(false, true);
        ((MyApp) getActivity()).showTitle(modName);
        ((MyApp) getActivity()).showFab();
        applySpaceHeight();
        ((MyApp) getActivity()).deleteMenuItem.setVisible(true);
        Drawable drawable = ((MyApp) getActivity()).deleteMenuItem.getIcon();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same icon resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).deleteMenuItem.setIcon(drawable);
        }
        ((MyApp) getActivity()).deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @SuppressLint("RestrictedApi")
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Module 3 skips the popup and opens the editor for a new content element
                // (isContent 1) at this level and parent.
                if(modId == 3) {
                    PTBizLevelData element = new PTBizLevelData();
                    String title;
                    Gson gson = new Gson();
                    Type bizLevelType = new TypeToken<PTBizLevelData>() {
                    }.getType();
                    element.setModId(modId);
                    element.setLevel(level);
                    element.setParentId(parentId);
                    element.setIsContent(1);
                    String serializedEventObject = gson.toJson(element, bizLevelType);
                    Bundle bundle = new Bundle();
                    title = getResources().getString(R.string.create_content);
                    bundle.putString("title", title);
                    bundle.putString("element_data", serializedEventObject);
                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                } else {

                    View menuItemView = getActivity().findViewById(((MyApp) getActivity()).deleteMenuItem.getItemId());
                    PopupMenu popup = new PopupMenu(getContext(), menuItemView,
                            Gravity.END);
                    String title;
                    // The popup menu and the content title depend on the module: 24 uses the video
                    // menu, 4 the gallery menu, and any other module the generic add menu.
                    if (modId == 24) {
                        popup.inflate(R.menu.list_actions_video);
                        title = getResources().getString(R.string.create_video_content);
                    } else if (modId == 4) {
                        popup.inflate(R.menu.list_actions_gallery);
                        title = getResources().getString(R.string.create_album);
                    } else {
                        popup.inflate(R.menu.list_actions_add);
                        title = getResources().getString(R.string.create_content);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Gson gson = new Gson();
                            PTBizLevelData element = new PTBizLevelData();
                            String serializedEventObject;
                            Type bizLevelType = new TypeToken<PTBizLevelData>() {
                            }.getType();
                            // Both choices serialize a new element with this module, level and
                            // parent. They differ only in isContent (1 for content, 0 for element)
                            // and in the editor title.
                            switch (item.getItemId()) {
                                case R.id.menuCreateContent:
                                    element.setModId(modId);
                                    element.setLevel(level);
                                    element.setParentId(parentId);
                                    element.setIsContent(1);
                                    serializedEventObject = gson.toJson(element, bizLevelType);
                                    Bundle bundle = new Bundle();
                                    // title was fixed by the module branch above, so module 4
                                    // shows the album title here.
                                    bundle.putString("title", title);
                                    bundle.putString("element_data", serializedEventObject);
                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle);
                                    break;
                                case R.id.menuCreateElement:
                                    element.setModId(modId);
                                    element.setLevel(level);
                                    element.setParentId(parentId);
                                    element.setIsContent(0);
                                    serializedEventObject = gson.toJson(element, bizLevelType);
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("title",
                                            getResources().getString(R.string.create_element));
                                    bundle2.putString("element_data", serializedEventObject);
                                    ((MyApp) getActivity()).openFragment("EditElementFragment", true, bundle2);
                                    break;
                            }
                            return false;
                        }
                    });


                    // Show the popup with icons, anchored to the menu item
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), menuItemView);
                    // setForceShowIcon is a restricted support-library call, which is why the
                    // enclosing method carries the SuppressLint.
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
                return false;
            }
        });

        dragListView = (DragListView) rootView.findViewById(R.id.listBtnList);
        // A fresh load runs on the first view or when the activity flags changed data; otherwise
        // the held elements are redrawn at once. The progress shown here is hidden in onResult or
        // at the end of hideAllSections.
        if (elements == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showProgress("");
            orderSaver.loadBizLevels(modId, parentId);

        } else {
            hideAllSections();
        }
        return rootView;
    }

    /**
     * Builds the adapter over elements and wires up the list. It needs dragListView and rootView
     * from onCreateView, and it updates the empty view first.
     */
    private void hideAllSections() {
        validateAndSave();
        adapter = new MediaSelectorAdapter(getActivity(), elements,
                R.id.dragImage, false,
                new MediaSelectorAdapter.SelectorCallback() {
                    @Override
                    public void onItemAction(PTBizLevelData item, int actionCode, String tokenString) {
                        // actionCode -1 means the item was deleted. actionCode -2 carries the name
                        // of a string resource in tokenString. If that name is missing,
                        // getIdentifier returns 0 and the token itself is shown.
                        if (actionCode == -1) {
                            AppUtils.showSnackbar(rootView,
                                    getResources().getString(R.string.element_deleted));
                        } else if (actionCode == -2) {
                            String err = tokenString;
                            int stringId = getActivity().getResources()
                                    .getIdentifier(err, "string", getActivity().getPackageName());
                            AppUtils.showToastAutoDismiss(getActivity(),
                                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                                    stringId != 0 ? getResources().getString(stringId) : err,
                                    "error", false);
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("mod_id", modId);
                            args.putString("mod_name", item.getHeader());
                            args.putInt("parent", item.getRowId());
                            args.putInt("level", level + 1);
                            // A non-Info element opens the fragment named after its next view
                            // type. For example, type Gallery opens GalleryFragment with this
                            // element's row as parent and the level one higher.
                            if (!item.getNextViewType().equals("Info")) {
                                // From level 4 on, only elements whose level flag is 1 may be opened
                                if(level >= 4 && (level != 4 || item.getBoolFlagOne() != 1)) {
                                    // Reached when level is above 4, or when level is 4 and the
                                    // flag is not 1. So level 4 with flag 1 opens the child, while
                                    // level 5 always lands here.
                                    AppUtils.showToastAutoDismiss(getActivity(),
                                            (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                                            getResources().getString(R.string.max_level_reached),
                                            "error", false);
                                } else {
                                    ((MyApp) getActivity()).openModuleFragment(String.format("%sFragment",
                                            item.getNextViewType()), true, args, true);
                                }
                            } else {
                                // Info elements open the Composer activity instead, with the same
                                // arguments plus the app data and request code 0.
                                args.putSerializable("app_data", ((MyApp) getActivity()).appData);
                                Intent infoActivity = new Intent(getContext(), Composer.class);
                                infoActivity.putExtras(args);
                                startActivityForResult(infoActivity, 0);
                            }
                        }
                    }
                });

        // These fields are set after construction and before the adapter is attached to the list.
        adapter.appData = ((MyApp) getActivity()).appData;
        adapter.mediaType = modId;
        adapter.sourceType = level;
        adapter.sourceId = parentId;
        adapter.layoutStyle = 10;
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        dragListView.setAdapter(adapter, false);
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                adapter.isDragging = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drop in the same position sends nothing to the server. isDragging is reset
                // on every drop.
                adapter.isDragging = false;
                if (fromPosition != toPosition) {
                    if (AppUtils.isNetworkConnected(getContext())) {
                        // The whole elements list is sent, not just the moved item. Without a
                        // connection only a toast is shown and nothing is queued.
                        orderSaver.saveBizLevelList(elements, modId, level, parentId);
                    } else {
                        AppUtils.showToastDefault(getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.no_internet), "error");
                    }
                }
            }
        });
        dragListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tell the base fragment whether the list is back at its top
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        // Top padding of 30 dp and bottom padding of 50 dp, with clipping off, let rows scroll
        // under the padded areas instead of being cut at the padding edge.
        dragListView.getRecyclerView().setPadding(0, AppUtils.dpToPx(30),
                0, AppUtils.dpToPx(50));
        dragListView.getRecyclerView().setClipToPadding(false);
        ((MyApp) getActivity()).hideProgress();

    }

    /**
     * Shows the no-results view and hides the list when elements is null or empty, and does the
     * reverse otherwise.
     */
    private void validateAndSave() {
        TextView emptyView = (TextView) rootView.findViewById(R.id.noSearchResult);
        if (elements == null || elements.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dragListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            dragListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the header and menu items that onCreateView changed, and hides the shared delete
     * item again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).resetHeader();
        ((MyApp) getActivity()).showMenuItems();
        ((MyApp) getActivity()).deleteMenuItem.setVisible(false);
    }


    @Override
    public void onResult(int id, Object object) {
        // The answer can arrive after the fragment has left its activity, and is then dropped.
        if (getActivity() != null) {
            ((MyApp) getActivity()).hideProgress();
            JSONObject response;
            // Only id 301 is handled; any other id just hides the progress.
            if (id == 301) {
                try {
                    response = new JSONObject(object.toString());
                    String code = response.getString("code");
                    // Code 1 carries the records under data. Otherwise, error no_records shows the
                    // empty view and another error value leaves the screen as it is. A missing
                    // code or error key throws and ends in the catch below.
                    if (code.equals("1")) {
                        JSONArray records = response.getJSONArray("data");
                        elements = BizLoader.parseBizLevels(records);
                        hideAllSections();
                    } else if (response.getString("error").equals("no_records")) {
                        validateAndSave();
                    }

                } catch (JSONException e) {

                    ThrowableExtension.printStackTrace(e);
                    // A parse failure also falls back to the empty-or-list check on the elements
                    // already held.
                    validateAndSave();
                }
            }
        }
    }
}
