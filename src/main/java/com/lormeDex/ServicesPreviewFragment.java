/*
 * Lists the business's services in a RecyclerView and shows the activity's add-item menu entry,
 * tinted, which opens the service editor with an empty service. Services are fetched through
 * ScheduleApi when none are cached or the activity's dataChanged flag is set; otherwise the cached
 * list is redrawn. The adapter's action callback uses its position argument as a signal: -1
 * reports a deletion, -2 an error whose key travels in actionName, and any other value opens the
 * editor for that service.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.ServiceListAdapter;
import com.admin.elements.ScheduleApi;
import com.biz.dataManagement.PTService;
import com.paptap.pt318311.R;
import devTools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ServicesPreviewFragment extends BaseFormFragment implements View.OnClickListener, ScheduleApi.ResultCallback {

    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    ServiceListAdapter adapter = null;
    RecyclerView recyclerView;
    /**
     * Parsed services, kept while the fragment lives so reopening the view can skip the network.
     */
    ArrayList<PTService> services;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get arguments
        getArguments();
    }


    // inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setAdminHeader(false, true);
        ((MyApp) getActivity()).setAdminTitle(getResources().getString(R.string.services));
        ((MyApp) getActivity()).showAdminToolbar();
        ((MyApp) getActivity()).showAdminMenu();
        applySpaceHeight();

        ((MyApp) getActivity()).addItemMenu.setVisible(true);
        // mutate gives this drawable its own state, so the MULTIPLY colour filter tints this menu
        // icon without changing other users of the same drawable resource.
        Drawable newIcon = ((MyApp) getActivity()).addItemMenu.getIcon();
        if (newIcon != null) {
            newIcon = newIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).addItemMenu.setIcon(newIcon);
        }

        ((MyApp) getActivity()).addItemMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // A new PTService is passed so the editor opens blank, titled for adding.
            @Override public boolean onMenuItemClick(MenuItem item) {
                PTService ele = new PTService();
                Bundle pass1 = new Bundle();
                pass1.putString("title", getActivity().getResources().getString(R.string.add_service));
                pass1.putSerializable("service_data", ele);
                ((MyApp) getActivity()).openFragment("EditServiceFragment", true, pass1);
                return false;
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listBtnList);
        // Fetch when nothing is cached or the activity marks data as changed.
        if (services == null || ((MyApp) getActivity()).dataChanged) {
            ((MyApp) getActivity()).showLoader("");
            // The reply arrives in onResult; the loader shown above is hidden there.
            new ScheduleApi(getActivity(), this).fetchServicesList();
        } else {
            loadServices(null);
        }

        return rootView;
    }


    /**
     * A non-null array replaces services; null reuses the cached list. A new adapter and scroll
     * listener are set on every call.
     */
    private void loadServices(JSONArray result) {

        if (result != null) {
            services = ScheduleApi.parseServices(result);
        }

        adapter = new ServiceListAdapter(getActivity(), services, R.layout.employee_selector,

                new ServiceListAdapter.ServiceActionListener() {
                    @Override public void onServiceAction(PTService service, int position, String actionName) {

                        if (position == -1) {
                            AppUtils.showSnackbar(
                                    rootView,
                                    getResources().getString(R.string.service_deleted));
                        } else if (position == -2) {
                            // On the -2 signal, actionName is tried as a string resource name;
                            // when getIdentifier finds none it returns 0 and the raw text is
                            // shown.
                            int messageID = getActivity().getResources().getIdentifier(actionName, "string", getActivity().getPackageName());
                            AppUtils.showToastAutoDismiss(
                                    getActivity(),
                                    (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id),
                                    messageID != 0 ? getResources().getString(messageID) : actionName,
                                    "error",
                                    false);
                        } else {
                            // Any position other than -1 or -2 opens the editor for that service.
                            Bundle args = new Bundle();
                            args.putString("title", getActivity().getResources().getString(R.string.edit_service));
                            args.putSerializable("service_data", service);
                            ((MyApp) getActivity()).openFragment("EditServiceFragment", true, args);
                        }
                    }
                }
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offset 0 means the list is at the top, which fades the shade; otherwise
                // populateForm runs.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        ((MyApp) getActivity()).hideLoader();

    }

    // onPause of the fragment.
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        // Also hides the add-item entry that onCreateView made visible.
        super.onDetach();
        ((MyApp) getActivity()).hideAdminMenu();
        ((MyApp) getActivity()).hideAdminToolbar();
        ((MyApp) getActivity()).addItemMenu.setVisible(false);
    }

    @Override
    public void onResult(int reqCode, Object result) {

        ((MyApp) getActivity()).hideLoader();

        // Only request code 10 is handled; other codes just hide the loader.
        if (reqCode == 10) {

            try {
                JSONArray json = new JSONArray(result.toString());
                // An empty array builds no adapter, so a list drawn earlier stays as it was; a
                // parse error is only logged.
                if (json.length() == 0) {
                    ((MyApp) getActivity()).hideLoader();
                } else {
                    loadServices(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
