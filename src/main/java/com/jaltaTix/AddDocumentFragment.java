/*
 * Lets the user pick one file from the device, describe it and upload it, then adds the stored
 * document to the personal zone list and goes back. onCreateView shows the host activity's save
 * and attach buttons, and onDetach hides them again. An attach tap opens a chooser whose result,
 * in onActivityResult, is turned into a path, an extension and a name for showSelectedFile; that
 * method stores them in the fields and draws the file entry. A save tap checks the fields,
 * base64-encodes the file and starts an upload whose reply comes back to deliver. So a file must
 * be picked before saving.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTDocumentObject;
import com.admin.elements.DocumentManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtil;
import devTools.ImageManager;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class AddDocumentFragment extends BizBaseFragment implements View.OnClickListener, DocumentManager.ResultListener {
    /**
     * The description typed by the user; its trimmed text is required before an upload starts.
     */
    EditText descriptionBox;
    /**
     * Container for the selected-file entry; it is emptied before each supported file is added, so
     * it holds at most one entry.
     */
    LinearLayout fileWrapper;
    /**
     * Uri of the last picked file, set in onActivityResult and passed with filePath to
     * DocumentManager.encodeFileBase64 on save.
     */
    Uri fileUri;
    /**
     * Empty until a file is picked; showSelectedFile stores it lower-cased.
     */
    String fileExtension = "";
    /**
     * Path resolved for the picked file, from DocumentManager.getFileInfo, the provider's "path"
     * column or AppUtil.getFilePathFromUri.
     */
    String filePath = "";
    /**
     * Cleaned file name sent with the upload; while it is empty, save shows the required-fields
     * error instead of uploading.
     */
    String displayName = "";

    /**
     * Sets the base-class fields rootView, activity, inflater and imageLoader before
     * populateCategories, which reads rootView and activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_add_document, container, false);
        activity = (Activity) rootView.getContext();
        this.inflater = inflater;
        imageLoader = new ImageManager(activity);
        readArguments();
        getArguments();

        applyThemeGradient(false);
        collapseToolbar();
        populateCategories();
        return rootView;
    }

    /**
     * Sets the header and the host activity's shared chrome: it shows the save and attach buttons,
     * hides the chart button, and hides the menu for layout type "1". onDetach undoes each of
     * these changes. Both buttons get this fragment as click listener, and onClick tells them
     * apart by id.
     */
    private void populateCategories() {
        setHeaderText(modName);
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.VISIBLE);
        if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
            hideMenu();
        }
        showBackButton();
        getActivity().findViewById(R.id.rightButtons).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.GONE);
        descriptionBox = (EditText) rootView.findViewById(R.id.textBox);

        TextView titleLabel = (TextView) rootView.findViewById(R.id.textLabel);
        TextView requiredLabel = (TextView) rootView.findViewById(R.id.textReq);

        TextView titleLabelAtt = (TextView) rootView.findViewById(R.id.textLabelAtt);
        TextView requiredLabelAtt = (TextView) rootView.findViewById(R.id.textReqAtt);

        fileWrapper = (LinearLayout) rootView.findViewById(R.id.fileWrapper);
        // Both required markers use the theme accent color; the labels use AppUtil.getAlphaColor
        // of the text color.
        requiredLabel.setText("*");
        requiredLabel.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));

        requiredLabelAtt.setText("*");
        requiredLabelAtt.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));

        titleLabel.setTextColor(AppUtil.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        titleLabelAtt.setTextColor(AppUtil.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        descriptionBox.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
        // Tints the edit box's background, its underline, with the accent color through SRC_IN.
        descriptionBox.getBackground().setColorFilter(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()), PorterDuff.Mode.SRC_IN);

        // mutate() gives this button its own drawable, so recoloring it does not change other
        // views that share the same background resource.
        TextView saveButton = (TextView) getActivity().findViewById(R.id.btnSaveMainLayout);
        ((GradientDrawable) saveButton.getBackground().mutate()).setColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getButtonColor()));
        saveButton.setTextColor(Color.parseColor(AppUtil.getContrastColor(BizDataManager.AppSettings.ThemeColors.getButtonTextColor())));
        saveButton.setText(getResources().getString(R.string.menu_label_226));


        saveButton.setOnClickListener(this);
        getActivity().findViewById(R.id.imgButtonAttach).setOnClickListener(this);
        ((BizBaseActivity) getActivity()).dismissProgress();
    }

    // data holds the file path, its extension and its display name
    private void showSelectedFile(String[] data) {
        // A null array is ignored, and the fields and the shown entry stay as they were.
        if (data != null) {
            String extension = "";
            String type = "";
            // All three fields are assigned before the format check, so they hold the latest pick
            // even when its type is rejected below.
            filePath = data[0];
            fileExtension = data[1].toLowerCase(Locale.ROOT);
            // Example: "My%20File+1.pdf" decodes to "My File+1.pdf" and becomes "My_File_1.pdf";
            // the label below turns underscores back into spaces and shows "My File 1.pdf".
            displayName = Uri.decode(data[2]).replace(" ", "_").replace("+", "_");
            boolean isSupportFile = false;
            // Extensions are lower-cased above, so "PDF" and "pdf" are matched alike.
            switch (fileExtension) {
                case "xlsx":
                case "xls":
                case "doc":
                case "docx":
                case "pdf":
                case "jpg":
                case "jpeg":
                case "png":
                case "gif":
                    isSupportFile = true;
                    break;
                default:
                    isSupportFile = false;
                    break;
            }
            if (isSupportFile) {
                // Removes the earlier entry so a new pick replaces it.
                fileWrapper.removeAllViews();
                View layoutFile = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.element_file), null);
                LinearLayout singleFileWrapper = (LinearLayout) layoutFile.findViewById(R.id.singleFileWrapper);
                ImageView viewFile = (ImageView) layoutFile.findViewById(R.id.icon);
                TextView fileNameTxt = (TextView) layoutFile.findViewById(R.id.txtFileName);
                fileNameTxt.setTextColor(Color.parseColor(BizDataManager.AppSettings.ThemeColors.getAccentColor()));
                fileNameTxt.setText(displayName.replace("_", " "));
                GradientDrawable shape = (GradientDrawable) singleFileWrapper.getBackground().mutate();
                shape.setStroke(2, AppUtil.getAlphaColor(BizDataManager.AppSettings.ThemeColors.getTextColor()));
                shape.setColor(Color.TRANSPARENT);
                // Chooses the icon drawable name by group: spreadsheets, word documents, pdf or
                // images. Every supported extension sets type to "drawable".
                switch (fileExtension) {
                    case "xlsx":
                    case "xls":
                        extension = "xls_file";
                        type = "drawable";
                        break;
                    case "doc":
                    case "docx":
                        extension = "doc_file";
                        type = "drawable";
                        break;
                    case "pdf":
                        extension = "pdf_file";
                        type = "drawable";
                        break;
                    case "jpg":
                    case "jpeg":
                    case "png":
                    case "gif":
                        extension = "img_file";
                        type = "drawable";
                        break;
                }
                // getIdentifier returns 0 when no drawable has that name, and then the icon keeps
                // the layout's default background.
                int fileIcon = getResources().getIdentifier(extension, type, getActivity().getPackageName());
                if (fileIcon != 0) {
                    viewFile.setBackgroundResource(fileIcon);
                }
                fileWrapper.addView(layoutFile);
            } else {
                // Unsupported types only show an error toast, and the previous entry stays on
                // screen.
                AppUtil.showToastAutoDismiss(
                        getActivity(),
                        (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_file_format),
                        "error", false);

            }
        }
    }

    @Override
    public void onDetach() {
        // Restores the chrome changed in populateCategories; the chart button comes back only when
        // the cart is enabled.
        showListButtons();
        expandToolbar();
        getActivity().findViewById(R.id.saveMainLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imgButtonAttach).setVisibility(View.GONE);
        if (((BizBaseActivity) getActivity()).layoutType.equals("1")) {
            showMenu();
        }
        if (BizDataManager.AppSettings.isCartEnabled()) {
            getActivity().findViewById(R.id.layoutImgChart).setVisibility(View.VISIBLE);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgButtonAttach) {
            // With read permission the chooser opens under request code 61, which onActivityResult
            // checks.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any type is accepted by the intent, and the allowed types are passed as a list.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf", "application/vnd.ms-excel", "application/msword"});
                startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.choose_file)), 61);
            } else {
                // Without permission it asks for it under code 3 and shows a toast; no chooser
                // opens on this tap.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == R.id.btnSaveMainLayout) {
            // The network check comes first, so the field checks and encoding run only when
            // connected.
            if (AppUtil.isNetworkConnected(getContext())) {
                String description = descriptionBox.getText().toString().trim();
                // A description of only spaces is empty after trim(); displayName is empty until a
                // file has been picked.
                if (description.isEmpty() || displayName.isEmpty()) {
                    AppUtil.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error");
                } else {
                    // Disabled to block double uploads; deliver turns it back on, and so does the
                    // encoding failure path below.
                    v.setClickable(false);
                    ((BizBaseActivity) getActivity()).showProgress(getResources().getString(R.string.uploading));
                    // Hides the soft keyboard using the save button's window token.
                    AppUtil.hideKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());

                    // A null result means the file could not be encoded.
                    String base64 = DocumentManager.encodeFileBase64(filePath, fileUri);
                    if (base64 != null) {
                        // This fragment is the result listener, so the server reply arrives in
                        // deliver.
                        DocumentManager documentManager = new DocumentManager(getActivity(), this);
                        documentManager.uploadFile(base64, displayName, description);
                    } else {
                        v.setClickable(true);
                        ((BizBaseActivity) getActivity()).dismissProgress();
                        AppUtil.showToastAutoDismiss(
                                getActivity(),
                                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                getResources().getString(R.string.wrong_file_format),
                                "error", false);

                    }
                }
            } else {
                AppUtil.showToastDefault(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }

        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored apart from the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == 61) {
            Uri selectedImage = data.getData();
            try {
                String mimeType = getContext().getContentResolver().getType(selectedImage);
                fileUri = data.getData();
                // A "file" Uri is read through DocumentManager.getFileInfo, where index 0 is the
                // path and index 2 the name. The extension comes from the name, for example
                // "report.PDF" gives "PDF", which showSelectedFile lowers to "pdf".
                if (fileUri.getScheme().equals("file")) {
                    String[] fileData = DocumentManager.getFileInfo(fileUri);
                    showSelectedFile(new String[]{fileData[0], FilenameUtils.getExtension(fileData[2]), fileData[2]});
                } else if (mimeType != null) {
                    // For other schemes with a known MIME type, the provider is queried for the
                    // display name and, if it has one, a "path" column.
                    Cursor returnCursor = getContext().getContentResolver().query(data.getData(), null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    int pathIndex = returnCursor.getColumnIndex("path");
                    // Only the first row is read.
                    returnCursor.moveToFirst();
                    String name = returnCursor.getString(nameIndex);
                    Long.toString(returnCursor.getLong(sizeIndex));
                    String path = "";
                    // When the provider has no "path" column, AppUtil.getFilePathFromUri resolves
                    // the path instead.
                    if (pathIndex == -1) {
                        path = AppUtil.getFilePathFromUri(getContext(), selectedImage);
                    } else {
                        path = returnCursor.getString(pathIndex);
                    }
                    // The cursor is closed before the file is shown, so it is not left open if
                    // showSelectedFile throws.
                    returnCursor.close();
                    try {
                        showSelectedFile(new String[]{path, FilenameUtils.getExtension(name), name});
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    // A Uri with no MIME type is rejected as a wrong file format.
                    AppUtil.showToastAutoDismiss(
                            getActivity(),
                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_file_format),
                            "error", false);

                }
            } catch (Exception e) {
                // Any failure while resolving the pick, such as a null cursor, is printed, and the
                // field values set before the failure stay.
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * The progress dialog is dismissed for every result number, not only for 87.
     */
    @Override
    public void deliver(int objNum, Object object) {
        ((BizBaseActivity) getActivity()).dismissProgress();
        // 87 is the response to the document upload
        if (objNum == 87) {
            // The save button is enabled again before parsing, so it stays usable even if the JSON
            // is malformed.
            getActivity().findViewById(R.id.btnSaveMainLayout).setClickable(true);
            try {
                // The reply object's toString() must be JSON text with a "code" field.
                JSONObject result = new JSONObject(object.toString());


                // Code "0" means failure; the message is the name of a string resource that is
                // shown as an error. An unknown name gives id 0, and then the message itself is shown.
                if (result.get("code").equals("0")) {
                    String message = result.getString("message");
                    int resId = getActivity().getResources().getIdentifier(message, "string", getActivity().getPackageName());
                    AppUtil.showToastAutoDismiss(
                            getActivity(),
                            (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            resId != 0 ? getResources().getString(resId) : message,
                            "error", false);
                } else {
                    // On success the "data" object is parsed, stored through saveDocument and
                    // added to the fragment tagged "PersonalZone", which must be in the support
                    // fragment manager. handleBack(true) then leaves this screen.
                    PTDocumentObject file = DocumentManager.parseDocument(result.getJSONObject("data"));
                    DocumentManager.saveDocument(file);
                    PersonalZoneFragment personalZoneFragment = (PersonalZoneFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PersonalZone");
                    personalZoneFragment.addDocument(file);
                    ((BizBaseActivity) getActivity()).handleBack(true);
                }
            } catch (JSONException e) {
                // Malformed replies are only printed; no message is shown and the screen stays
                // open.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
