package com.lormeDex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admin.elements.AdminElementManager;
import com.admin.elements.BizLoader;
import com.meldeto.MediaSelectorAdapter;
import com.biz.dataManagement.PTBizLevelData;
import com.jaltaTix.Slider;
import com.global.DoneCallback;
import com.paptap.pt318311.R;
import com.woxthebox.draglistview.DragListView;

import devTools.AppUtils;
import devTools.GoogleStorage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPreviewFragment extends BaseFormFragment implements View.OnClickListener, AdminElementManager.ResultListener, DoneCallback, GoogleStorage.ProgressListener {
    // UI References
    DragListView dragListView;

    // Data references
    ArrayList<PTBizLevelData> elements;
    ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    // Logic properties
    AdminElementManager elementManager;
    MediaSelectorAdapter adapter = null;
    private ProgressDialog progressDialog;
    ArrayList<Uri> selectedUris;
    Bitmap[] bitmaps;
    int uploadIndex = -1;
    int modId = 0, parentId = 0, level = 1;
    String modName = "";
    double totalBytes = 0, uploadedBytes = 0;
    private final PreviewHandler handler = new PreviewHandler(this);
    GoogleStorage storage = new GoogleStorage(this);
    int bitmapIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            modId = bundle.getInt("mod_id");
            modName = bundle.getString("mod_name");
            parentId = bundle.getInt("parent");
            level = bundle.getInt("level");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated before the base onCreateView so the base class can use it.
        rootView = inflater.inflate(R.layout.admin_preview_drag_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Init tools
        elementManager = new AdminElementManager(getActivity(), ((MyApp) getActivity()).appData, this);
        ((MyApp) getActivity()).setToolbarButtons(false, true);
        ((MyApp) getActivity()).setToolbarTitle(modName);
        ((MyApp) getActivity()).enterAdminMode();
        ((MyApp) getActivity()).hideMainMenu();

        applySpaceHeight();

        ((MyApp) getActivity()).cameraMenuItem.setVisible(true);
        Drawable cameraIcon = ((MyApp) getActivity()).cameraMenuItem.getIcon();
        if (cameraIcon != null) {
            // mutate() is called so the tint does not spread to other users of the same drawable.
            cameraIcon = cameraIcon.mutate();
            cameraIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).cameraMenuItem.setIcon(cameraIcon);
        }

        Drawable deleteIcon = ((MyApp) getActivity()).deleteMenuItem.getIcon();
        if (deleteIcon != null) {
            deleteIcon = deleteIcon.mutate();
            deleteIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).deleteMenuItem.setIcon(deleteIcon);
        }

        ((MyApp) getActivity()).cameraMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean isPermissionNeeded = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check the storage and camera permissions
                    int readExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                    if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        isPermissionNeeded = true;
                        // Permission result 500 restarts the chooser, but only grantResults[0]
                        // (storage) is checked there. The chooser is not opened now while either
                        // permission is still pending.
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 500);
                    }
                }

                if (!isPermissionNeeded) {
                    GalleryPreviewFragment.this.startActivityForResult(createImageSourceIntent(), 2);
                }

                return false;
            }
        });

        ((MyApp) getActivity()).deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // check that at least one is selected
                List<String> elemList = new LinkedList<>();
                boolean isItemSelected = false;
                for (PTBizLevelData data : elements) {
                    if (data.isToDelete()) {
                        isItemSelected = true;
                        elemList.add(String.valueOf(data.getRowId()));
                    }
                }

                if (!isItemSelected) {
                    // show a popup requesting that a photo should be selected
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.select_photos), "error", false);
                } else {
                    // show the popup to delete photos
                    final String finalList = StringUtils.join(elemList, ",");

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getResources().getString(R.string.delete_photos))
                            .setMessage(getActivity().getResources().getString(R.string.confirm_delete_photos))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MyApp) getActivity()).showLoader("");
                                    elementManager.deleteMultiElements(finalList, modId);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }

                return false;
            }
        });

        dragListView = (DragListView) rootView.findViewById(R.id.listBtnList);

        // Load the elements
        if (elements == null || ((MyApp) getActivity()).dataChanged) {    // Load if needed
            ((MyApp) getActivity()).showLoader("");
            elementManager.loadBizLevels(modId, parentId);
        } else {
            setupAdapter();
        }

        ((MyApp) getActivity()).previewSynced = true;

        return rootView;
    }

    private void setupAdapter() {
        updateEmptyView();

        // Setup the list view
        adapter = new MediaSelectorAdapter(getActivity(), elements, R.id.dragImage, false, new MediaSelectorAdapter.SelectorCallback() {
            @Override
            public void onItemAction(PTBizLevelData element, int status, String action) {

                if (status == -1) {
                    AppUtils.showSnackbar(rootView, getResources().getString(R.string.element_deleted));
                } else if (status == -2) {
                    // error
                    int actId = getActivity().getResources().getIdentifier(action, "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), actId != 0 ? getResources().getString(actId) : action, "error", false);
                } else if (action.equals("longClick")) {
                    if (getActivity() != null) {
                        ((MyApp) getActivity()).deleteMenuItem.setVisible(true);
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putInt("mod_id", modId);
                    args.putString("mod_name", element.getHeader());
                    args.putInt("parent", element.getRowId());
                    args.putInt("level", level + 1);

                    // The full-size image is shown by swapping "paptap-thumbs" for "paptap" in the
                    // thumbnail URL.
                    String images[] = {element.getIcon().replace("paptap-thumbs", "paptap")};
                    Intent intent = new Intent(getContext(), Slider.class);
                    intent.putExtra("galleryImages", images);
                    intent.putExtra("galleryPosition", 0);
                    startActivityForResult(intent, 1);
                }
            }
        });

        adapter.appData = ((MyApp) getActivity()).appData;
        adapter.mediaType = modId;
        adapter.sourceType = level;
        adapter.sourceId = parentId;
        adapter.layoutStyle = 12;

        dragListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        dragListView.setAdapter(adapter, false);
        dragListView.setCanDragHorizontally(true);

        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                adapter.isDragging = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A drag dropped on its own position changes nothing, so no save is sent.
                // isDragging is reset whenever a drag ends.
                adapter.isDragging = false;
                if (fromPosition != toPosition) {

                    if (AppUtils.isNetworkConnected(getContext())) {
                        // The whole list is saved in its new order. Offline, the order is only
                        // changed locally.
                        elementManager.saveBizLevelList(elements, modId, level, parentId);
                    } else {
                        AppUtils.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            }
        });

        // configure a listener for scroll
        dragListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // On scrolled listener
                if (recyclerView.computeVerticalScrollOffset() == 0) {   // TOP
                    fadeOutShade();
                } else {
                    populateForm();
                }
            }
        });

        dragListView.getRecyclerView().setPadding(0, AppUtils.dpToPx(30), 0, AppUtils.dpToPx(50));
        dragListView.getRecyclerView().setClipToPadding(false);

        ((MyApp) getActivity()).hideLoader();
    }

    private void updateEmptyView() {
        TextView noResText = (TextView) rootView.findViewById(R.id.noSearchResult);
        if (elements == null || elements.size() == 0) {
            noResText.setVisibility(View.VISIBLE);
            dragListView.setVisibility(View.GONE);
        } else {
            noResText.setVisibility(View.GONE);
            dragListView.setVisibility(View.VISIBLE);
        }
    }

    private Intent createImageSourceIntent() {
        // The temp file is deleted first, so a leftover photo from an earlier capture cannot be
        // mistaken for a new one when the result arrives.
        Uri takePictureUri = createTempImageUri(true);
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();

        // get the camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without the camera permission the camera apps are left out, as launching one would fail.
        List<ResolveInfo> listCam = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ? packageManager.queryIntentActivities(captureIntent, 0) : new ArrayList<ResolveInfo>();
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (takePictureUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);
                intent.putExtra("return-data", true);
            }
            allIntents.add(intent);
        }

        // Get the image get intents
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(pickIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(pickIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // the main chooser intent is the documents UI if present, else the last one
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent item: allIntents) {
            if (item.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = item;
                break;
            }
        }
        // The main intent is removed so it does not also appear among the initial intents.
        allIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    private Uri createTempImageUri(boolean ensureCreated) {
        File dir = getActivity().getExternalCacheDir();

        Uri result = null;
        if (dir != null) {
            if (ensureCreated) {
                new File(dir.getPath(), "pickImageResult.png").delete();
            }

            result = Uri.fromFile(new File(dir.getPath(), "pickImageResult.png"));
        }

        return result;
    }

    private void uploadSelectedImages() {
        // An empty selection does nothing, so no dialog that cannot be cancelled is shown without
        // uploads to close it.
        if (selectedUris.size() > 0) {
            // display the progress bar and init to 0

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.uploading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();

            // Reset the counters of a previous upload
            bitmapIndex = 0;
            totalBytes = 0;
            uploadedBytes = 0;

            // Prepare the bitmaps off the main thread; the handler then uploads them
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // The array is sized to the number of URIs, but only the bitmaps that decode
                    // are stored, packed from index 0 by bitmapIndex. If a URI fails with
                    // IOException, the trailing slots stay null, and saveUploadedImages skips
                    // them.
                    bitmaps = new Bitmap[selectedUris.size()];
                    for (Uri uri : selectedUris) {
                        try {
                            int rotation = AppUtils.getImageRotation(getContext(), uri);
                            Bitmap image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

                            Bitmap adjustedBitmap = AppUtils.scaleToFit(image, 2000, 2000);
                            if (rotation != 0) {
                                adjustedBitmap = AppUtils.rotateBitmap(adjustedBitmap, (float) rotation);
                            }

                            totalBytes += storage.getBitmapBytes(adjustedBitmap).length;
                            bitmaps[bitmapIndex] = adjustedBitmap;

                            bitmapIndex++;
                            // Message 1 moves the progress bar to the count of prepared bitmaps.
                            // The bar's max is 100, so during preparation it shows a count of
                            // images, not a percentage.
                            handler.sendEmptyMessage(1);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A URI that fails to decode counts as done, so the batch can finish.
                            uploadIndex++;
                        }
                    }

                    // Message 2 is sent after the loop even if every decode failed. The handler
                    // then runs saveUploadedImages on the main thread, where storage uploads
                    // start.
                    handler.sendEmptyMessage(2);
                }
            };

            // Start the worker thread
            new Thread(runnable).start();
        }
    }

    private void saveUploadedImages() {
        for (Bitmap bmp : bitmaps) {

            if (bmp != null) {
                try {

                    // The file name is the current time in milliseconds followed by a random
                    // UUID, so bitmaps uploaded in the same millisecond get distinct object paths.
                    String photoname = Long.valueOf(System.currentTimeMillis()).toString() + "_" + java.util.UUID.randomUUID().toString();
                    String url = String.format("%spaptap/%s/%s.png", getString(R.string.storage_url), ((MyApp) getActivity()).appData.getBizId(), photoname);

                    storage.upload("paptap", String.format("%s/%s.png", ((MyApp) getActivity()).appData.getBizId(), photoname), GoogleStorage.contentType.png, null, bmp, url);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * No work is done on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MyApp) getActivity()).showMainMenu();
        ((MyApp) getActivity()).exitAdminMode();
        ((MyApp) getActivity()).cameraMenuItem.setVisible(false);
    }

    @Override
    public void onResult(int operationId, Object result) {
        // Operation 301 returns the element list under "data", or the error "no_records" for an
        // album with no photos (as ElementListFragment reads it): an empty list. A parse failure
        // leaves elements unchanged and the adapter is not rebuilt.
        if (operationId == 301) {
            if (getActivity() != null) {
                ((MyApp) getActivity()).hideLoader();
            }

            try {
                JSONObject answer = new JSONObject(result.toString());
                elements = BizLoader.parseBizLevels("no_records".equals(answer.optString("error")) ? new org.json.JSONArray() : answer.getJSONArray("data"));
                setupAdapter();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (operationId == 305) {
            // Clear deleted item

            if (getActivity() != null) {
                ((MyApp) getActivity()).hideLoader();
            }

            try {
                JSONObject resultData = new JSONObject(result.toString());
                if (resultData.getString("code").equals("1")) {
                    // Items are removed from the end backwards so the indexes still to be checked
                    // do not shift. needsReload then forces a fresh load the next time the view is
                    // created.
                    for (int i = elements.size() - 1; i >= 0; i--) {
                        if (elements.get(i).isToDelete()) {
                            elements.remove(i);
                        }
                    }

                    ((MyApp) getActivity()).dataChanged = true;
                    clearSelectionMode(false);
                } else {
                    // The server's "data" field names a string resource shown as the error. If no
                    // resource matches, the id is 0 and the raw text is shown.
                    int actId = getActivity().getResources().getIdentifier(resultData.getString("data"), "string", getActivity().getPackageName());
                    AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), actId != 0 ? getResources().getString(actId) : resultData.getString("data"), "error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (operationId == 306) {
            // Operation 306 follows each element save, and onResult(int, JSONObject) has already
            // advanced uploadIndex. The batch is finished only when uploadIndex equals the number
            // of selected URIs. The canvas is then reloaded once and uploadIndex goes back to -1,
            // which means idle.
            if (uploadIndex == selectedUris.size()) {
                // done
                uploadIndex = -1;

                // Hide the dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Redraw the canvas from backend
                elementManager.loadBizLevels(modId, parentId);
            }
        }
    }

    private void clearSelectionMode(boolean showButton) {
        // This does nothing unless selection mode is active. showButton marks selectionCleared
        // only when the call comes from onDone.
        if (adapter.selectionActive) {
            // close the selection mode
            adapter.selectionActive = false;
            adapter.clearSelection();
            adapter.notifyDataSetChanged();

            ((MyApp) getActivity()).deleteMenuItem.setVisible(false);
            if (showButton && getActivity() != null) {
                ((MyApp) getActivity()).selectionCleared = true;
            }
        }
    }

    @Override
    public void onDone() {
        clearSelectionMode(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == 2) {
            ((MyApp) getActivity()).showLoader("");

            // The one-second delay runs on the main thread before the result is read. Request code
            // 2 is the image chooser started from the camera menu item or after permissions are
            // granted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isCameraPic = true;
                    selectedUris = new ArrayList<>();

                    if (result != null) {
                        uploadIndex = 0;
                        if (result.getClipData() != null) {
                            // multiple selection mode
                            // Check if we do not exceed 5 items
                            int count = result.getClipData().getItemCount();
                            // More than 5 items rejects the whole selection. selectedUris stays
                            // empty and isCameraPic stays true, so the temp-file check below still
                            // runs.
                            if (count > 5) {
                                // show the error message
                                ((MyApp) getActivity()).hideLoader();
                                AppUtils.showToastAutoDismiss(getActivity(), (ViewGroup) rootView.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.max_photos_reached), "error", false);
                            } else {
                                for (int i = 0; i < count; i++) {
                                    Uri uri = result.getClipData().getItemAt(i).getUri();
                                    String mimetype = getActivity().getContentResolver().getType(uri);
                                    // Only JPEG and PNG are accepted. getType may return null for
                                    // some providers, and then the item is skipped.
                                    if ("image/jpeg".equals(mimetype) || "image/png".equals(mimetype)) {
                                        selectedUris.add(uri);
                                    }
                                }
                                isCameraPic = false;
                            }
                        } else if (result.getData() != null) {
                            if (result.getData() != null) {
                                // single image, unless it comes from the camera
                                String action = result.getAction();
                                // A non-null result with data counts as a camera picture only when
                                // its action is ACTION_IMAGE_CAPTURE. In that case the temp file
                                // is read below instead of the returned URI.
                                isCameraPic = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);

                                if (!isCameraPic) {
                                    Uri uri = result.getData();
                                    String mimetype = getActivity().getContentResolver().getType(uri);
                                    if (mimetype.equals("image/jpeg") || mimetype.equals("image/png")) {
                                        selectedUris.add(uri);
                                    }
                                }
                            }
                        }
                    }

                    if (isCameraPic) {
                        Uri uri = createTempImageUri(false);
                        // A camera result may come back without data. The shared temp file is used
                        // instead, and a non-zero length shows that the camera actually wrote to
                        // it.
                        if (uri != null && new File(uri.getPath()).length() > 0) { // check that the file really exists
                            uploadIndex = 0;
                            selectedUris.add(uri);
                        } else {
                            // nothing captured
                            ((MyApp) getActivity()).hideLoader();
                        }
                    }

                    // Upload the selected photos
                    ((MyApp) getActivity()).hideLoader();
                    uploadSelectedImages();
                }
            }, 1000);
        }
    }

    @Override
    public void onResult(int operationId, JSONObject result) {
        if (operationId == 56) {
            // Receive the updates
            try {
                double step = result.getDouble("step");
                uploadedBytes += step;
                // Percent of bytes sent so far: with totalBytes 2,000,000 and uploadedBytes
                // 500,000 this is 500,000 / 20,000 = 25. totalBytes is summed on the worker thread
                // before uploads start, so it must be final by the time the first progress message
                // arrives with operation 56.
                int percent = (int) ((uploadedBytes / (totalBytes / 100)));

                // update the bar
                if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String url = null;
            try {
                url = result.getString("serverUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (url != null) {
                uploadIndex++;

                // Create an element for the uploaded photo
                PTBizLevelData data = new PTBizLevelData();
                data.setModId(modId);
                data.setLevelNo(level);
                data.setParent(parentId);
                data.setContent(0);
                data.setElementId(12);
                data.setIcon(url);

                if (getActivity() != null) {
                    ((MyApp) getActivity()).dataChanged = true;
                    ((MyApp) getActivity()).previewSynced = false;
                }
                elementManager.editElement(data);
            } else {
                // close the progress bar anyway
                uploadIndex++;
                if (uploadIndex == selectedUris.size()) {
                    // done
                    uploadIndex = -1;

                    // Hide the dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Redraw the canvas from backend
                    elementManager.loadBizLevels(modId, parentId);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 500) {
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(createImageSourceIntent(), 2);
            }
        }
    }

    /**
     * The handler is static and holds the fragment through a WeakReference, so pending messages
     * cannot keep a detached fragment alive. Messages that arrive after the fragment is collected
     * are dropped.
     */
    private static class PreviewHandler extends Handler {
        private final WeakReference<GalleryPreviewFragment> fragment;

        public PreviewHandler(GalleryPreviewFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GalleryPreviewFragment me = fragment.get();

            if (me != null) {
                // update the Ui

                if (msg.what == 1) {
                    // This runs on the main thread, because ProgressDialog may only be touched
                    // there. progressDialog is set before the worker thread starts, so it is not
                    // null here.
                    me.progressDialog.setProgress(me.bitmapIndex);
                }

                if (msg.what == 2) {
                    me.saveUploadedImages();
                }

                super.handleMessage(msg);
            }
        }
    }
}
