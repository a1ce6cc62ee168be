/*
 * Shows the app's modules as a two-column draggable grid and saves the new order when a drag moves
 * an item. onCreateView rebuilds the page list from the host activity's bizData when no list
 * exists yet or the activity's dataChanged flag is set. Modules for which
 * BizUtils.hasModulePermission returns true are left out, and any such exclusion turns editing
 * off. hideAllSections then wires the DragItemAdapter2, the BizDataHelper used for saving, and the
 * drag and scroll listeners. Tapping an item opens AppPageFragment with that item serialized as
 * JSON.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.DragItemAdapter2;
import com.biz.dataManagement.PTBizModData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.admin.elements.BizDataHelper;
import com.admin.elements.BizUtils;
import com.paptap.pt318311.R;
import com.woxthebox.draglistview.DragListView;
import devTools.AppUtils;

import java.util.ArrayList;

public class AppPagesFragment extends BaseFormFragment implements View.OnClickListener, BizDataHelper.DataChangeListener {

    /**
     * Assigned in hideAllSections only when an activity is attached at that moment. The drag-end
     * handler calls savePagesOrder on it.
     */
    BizDataHelper helper;
    DragItemAdapter2 adapter = null;
    DragListView listView;
    /**
     * Kept on the fragment across view recreation. The same reference is handed to the adapter,
     * and after a drag it is saved and written back to bizData.
     */
    ArrayList<PTBizModData> pages;
    /**
     * Reset to true on each rebuild and turned false as soon as any module is filtered out.
     */
    boolean isEditable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        if (getActivity() != null) {
            ((MyApp) getActivity()).setToolbarButtons(false, true);
            ((MyApp) getActivity()).setToolbarTitle(getString(R.string.app_pages));
            ((MyApp) getActivity()).hideBottomMenu();
            ((MyApp) getActivity()).hideFabMenu();
        }

        applySpaceHeight();

        listView = (DragListView) rootView.findViewById(R.id.listBtnList);
        // Rebuilds on first creation or when the activity's dataChanged flag is set. Both branches
        // end in hideAllSections, so the grid is rebuilt either way; only the source of the list
        // differs.
        if (pages == null || ((MyApp) getActivity()).dataChanged) {
            pages = new ArrayList<>();
            isEditable = true;
            for (PTBizModData data : ((MyApp) getActivity()).bizData.getModules()) {
                // The test is inverted: a module is shown only when hasModulePermission returns
                // false. A true result drops the module and locks the whole grid against editing.
                if(!BizUtils.hasModulePermission(data.getBizModId()))
                    pages.add(data);
                else
                    isEditable=false;
            }
            hideAllSections();
        } else

            hideAllSections();


        return rootView;
    }

    private void hideAllSections() {
        // A new adapter is made on each call. Its click handler serializes the tapped PTBizModData
        // with Gson and passes it, together with a title, under the keys title and element_data.
        adapter = new DragItemAdapter2(getActivity(), pages, R.id.dragImage, false, new DragItemAdapter2.ItemActionListener() {
            @Override
            public void onItemClick(PTBizModData data, int position, String imgKey) {
                String json = new Gson().toJson(data, new TypeToken<PTBizModData>() {
                }.getType());
                Bundle b = new Bundle();
                b.putString("title", getResources().getString(R.string.create_content));
                b.putString("element_data", json);

                ((MyApp) getActivity()).openFragment("AppPageFragment", true, b);
            }
        });

        // Without an activity, neither helper nor adapter.appData is set.
        if (getActivity() != null) {
            helper = new BizDataHelper(getActivity(), ((MyApp) getActivity()).bizData, this);
            adapter.appData = ((MyApp) getActivity()).bizData;
        }

        // Set after construction, so the adapter reflects whether any module was filtered out.
        adapter.editable = isEditable;

        // Two columns. Horizontal dragging is enabled so items can move across columns as well as
        // rows.
        listView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        listView.setAdapter(adapter, false);
        listView.setCanDragHorizontally(true);
        listView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int i) {
                // Flag held on the adapter for the length of a drag.
                adapter.dragging = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                adapter.dragging = false;
                // A drop in the same slot saves nothing. Otherwise, with a network, the reordered
                // list is sent through the helper and stored on bizData. Without a network only a
                // toast is shown and nothing is saved.
                if (fromPosition != toPosition) {
                    if (AppUtils.isNetworkConnected(getContext())) {
                        helper.savePagesOrder(pages);
                        ((MyApp) getActivity()).bizData.setModules(pages);
                    } else {
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            }
        });

        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An offset of zero means the list is at its top. fadeOutShade runs there and
                // populateForm runs at any other offset, the same rule the scroll-view fragments
                // follow.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        // Add some padding to the top and bottom of the list
        listView.getRecyclerView().setPadding(0, AppUtils.dpToPx(30), 0, AppUtils.dpToPx(50));
        // With clipping off, items scroll through the padded area instead of being cut at its
        // edge.
        listView.getRecyclerView().setClipToPadding(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Restores the FAB and bottom menu that onCreateView hid.
        super.onDetach();
        ((MyApp) getActivity()).showFabMenu();
        ((MyApp) getActivity()).showBottomMenu();
    }

    @Override
    public void onResult(int code, Object data) {

    }
}
