/*
 * Keeps a local table of documents for the current business in step with a JSON list from the
 * server, reads the stored rows back as document objects, and turns Uris into file paths and
 * Base64 text. It can also open a file in a viewer and upload a file through an API call.
 * syncDocuments parses each entry with parseDocument, upserts it with saveDocument, and then
 * deletes stored rows whose server id was not in the list. Every query is scoped by the business
 * id from AppSettings. Only the two-argument constructor sets activity and callback, which
 * uploadFile and onResult use.
 */
package com.admin.elements;

import app.device.DeviceInfo;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.biz.dataManagement.BizDataManager.AppSettings;
import com.biz.dataManagement.PTDocumentObject;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the apiClass listener for the upload request that uploadFile starts, so the response
 * arrives in onResult.
 */
public class DocumentManager implements apiClass.ApiListener {


    /**
     * Receives the outcome of a finished request; obj is the raw response string passed on by
     * onResult.
     */
    public interface ResultListener {
        void deliver(int resultCode, Object obj);
    }

    /**
     * Set only by the two-argument constructor; onResult calls it without a null check.
     */
    private ResultListener callback;
    private Activity activity;

    /**
     * Leaves activity and callback null, so only the static methods are usable on an instance
     * built this way.
     */
    public DocumentManager() {
    }
    public DocumentManager(Activity activity, ResultListener callback) {
        this.callback = callback; this.activity = activity;
    }

    /* ---------------------------------- static functions ------------------------------------------*/

    public static void syncDocuments(JSONArray data) {

        try {

            // A first record with recordID "0" marks an empty server list. If data is empty,
            // getJSONObject(0) throws a JSONException that is caught below, and nothing is
            // deleted.
            if(!data.getJSONObject(0).getString("recordID").equals("0")){

                ArrayList<String> validDocumentIds = new ArrayList<>();

                for(int j= 0 ; j<data.length(); j++){
                    PTDocumentObject doc = DocumentManager.parseDocument(data.getJSONObject(j));
                    DocumentManager.saveDocument(doc);
                    // Ids are collected as escaped SQL literals so they can go straight into the
                    // NOT IN list; ids 12 and 15 give '12','15'.
                    validDocumentIds.add(sqlValue(doc.getServerId()));
                }

                // The loop ran at least once because index 0 exists, so this holds whenever the
                // loop finishes.
                if(validDocumentIds.size() > 0){
                    // remove unused entries from our db
                    String ids = TextUtils.join(",", validDocumentIds);
                    // Removes only this business's rows that the server no longer lists. Rows of
                    // other businesses are untouched.
                    String sql = String.format("delete from tbl_documents where do_biz_id=%s and do_server_id not in (%s)",
                            AppSettings.BizInfo.instance.getBizId(), ids);
                    DatabaseHelper dbH = new DatabaseHelper(PaptapApplication.getAppContext());
                    dbH.executeSql(sql);
                }

            }
            else{
                // server returned 0 items, delete all stored documents of this business
                String sql = String.format("delete from tbl_documents where do_biz_id=%s", AppSettings.BizInfo.instance.getBizId());
                DatabaseHelper dbH = new DatabaseHelper(PaptapApplication.getAppContext());
                dbH.executeSql(sql);
            }

        } catch (JSONException e) {
            // A parse error partway through keeps the upserts already done and skips the delete
            // step.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Inserts a row when none matches this business and server id. Otherwise it updates only the
     * send and receive dates, the title and the url, and every other stored column keeps its
     * value.
     */
    public static void saveDocument(PTDocumentObject doc) {

        DatabaseHelper dbH = new DatabaseHelper(PaptapApplication.getAppContext());
        String query = String.format("select do_id from tbl_documents " +
                "where do_biz_id=%s and do_server_id=%s",  AppSettings.BizInfo.instance.getBizId(), sqlValue(doc.getServerId()));
        // An empty result means no matching row, which selects the insert branch below.
        String rId = dbH.selectValue(query);
        String sql;

        // rId is always empty in this branch, so do_id is always given as NULL. do_cust_id takes
        // the device's Android id, and do_local_path starts empty.
        if(rId.equals("")) {
            // insert
            sql = String.format("insert INTO tbl_documents (do_id,do_biz_id,do_cust_id,do_server_id,do_date," +
                            "do_send_date,do_receive_date,do_type,do_title,do_url,do_added_by," +
                            "do_external_id,do_view,do_form_id,do_local_path) " +
                            "VALUES (%s, %s,'%s',%s,'%s','%s','%s','%s','%s','%s','%s',%s,'%s',%s,'')",
                    (rId.equals("") ? "NULL" : rId),
                    AppSettings.BizInfo.instance.getBizId(), DeviceInfo.Identity.getAndroidId(), sqlValue(doc.getServerId()),
                    AppUtils.escapeForSql(doc.getCreateDate()),
                    AppUtils.escapeForSql(doc.getSendDate()), AppUtils.escapeForSql(doc.getReceiveDate()),
                    AppUtils.escapeForSql(doc.getType()), AppUtils.escapeForSql(doc.getTitle()),
                    AppUtils.escapeForSql(doc.getUrl()), AppUtils.escapeForSql(doc.getUploadedBy()),
                    sqlValue(doc.getExternalId()), AppUtils.escapeForSql(doc.getView()), sqlValue(doc.getFormId()));
        }
        else{
            // update
            sql = String.format("update tbl_documents set do_send_date='%s',do_receive_date='%s'," +
                            "do_title='%s',do_url='%s' where do_id=%s",
                    AppUtils.escapeForSql(doc.getSendDate()), AppUtils.escapeForSql(doc.getReceiveDate()),
                    AppUtils.escapeForSql(doc.getTitle()),
                    AppUtils.escapeForSql(doc.getUrl()), rId);
        }

        dbH.executeSql(sql);

    }

    /**
     * Gives the unquoted word NULL for a null value, otherwise a single-quoted literal with inner
     * quotes doubled; it's becomes 'it''s'.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    // Loads stored documents, optionally only the one with the given server id
    public static ArrayList<PTDocumentObject> loadDocuments(String recId) {
        DatabaseHelper dbH;
        ArrayList<PTDocumentObject> items = new ArrayList<>();
        // An empty recId loads every document of the business; a non-empty one adds an equality
        // test on do_server_id. A null recId throws here.
        String cond = recId.equals("") ? "" : String.format(" and do_server_id = %s ", sqlValue(recId));
        // Rows come back sorted by do_date descending, as stored text.
        String query = String.format("select * from tbl_documents where do_biz_id=%s %s order by do_date desc", AppSettings.BizInfo.instance.getBizId(), cond);
        dbH = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor c = dbH.selectCursor(query);
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                PTDocumentObject r = new PTDocumentObject();
                r.setId(c.getString(c.getColumnIndex("do_id")));
                r.setServerId(c.getString(c.getColumnIndex("do_server_id")));
                r.setUrl(c.getString(c.getColumnIndex("do_url")));
                r.setUploadedBy(c.getString(c.getColumnIndex("do_added_by")));
                r.setFormId(c.getString(c.getColumnIndex("do_form_id")));
                r.setExternalId(c.getString(c.getColumnIndex("do_external_id")));
                r.setView(c.getString(c.getColumnIndex("do_view")));
                r.setTitle(c.getString(c.getColumnIndex("do_title")));
                r.setCreateDate(c.getString(c.getColumnIndex("do_date")));
                r.setSendDate(c.getString(c.getColumnIndex("do_send_date")));
                r.setReceiveDate(c.getString(c.getColumnIndex("do_receive_date")));
                r.setType(c.getString(c.getColumnIndex("do_type")));
                // A null local path becomes an empty string, so callers always get a non-null
                // value.
                r.setLocalPath(c.getString(c.getColumnIndex("do_local_path"))==null ? "" : c.getString(c.getColumnIndex("do_local_path")));
                items.add(r);
            } while (c.moveToNext());
        }
        c.close();

        return items;
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the Uri and returns the first
     * row's value. It returns null when the query gives no cursor.
     */
    public static String getFilePath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(PaptapApplication.getAppContext(), uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return res;
    }

    // returns filePath, file extension, and filename for the given media (file or content) Uri
    // returns null when no file extension can be determined
    public static String[] getFileInfo(Uri uri) {

        // First tries the Uri's own path, which serves file Uris whose path already carries an
        // extension.
        String path = uri.getPath();
        String[] result = new String[3];

        if(!path.isEmpty()){
            // Requires a dot after the first character. For /sdcard/Docs/Report.PDF the result is
            // that path, then "pdf", then "report.pdf"; only the extension and the name are
            // lower-cased.
            if (path.lastIndexOf('.') > 0){
                // return info for this job
                result[0] = path;
                result[1] = path.substring(path.lastIndexOf('.')+1,path.length()).toLowerCase();
                result[2] = path.substring(path.lastIndexOf('/')+1,path.length()).toLowerCase();
                return result;
            }
        }

        // The fallback goes through MediaStore. A null path makes isEmpty throw, the catch
        // swallows it, and the method returns null.
        try{
            path = getFilePath(uri);
            if(!path.isEmpty()){
                if (path.lastIndexOf('.') > 0){
                    // return info for this job
                    result[0] = path;
                    result[1] = path.substring(path.lastIndexOf('.')+1,path.length()).toLowerCase();
                    result[2] = path.substring(path.lastIndexOf('/')+1,path.length()).toLowerCase();
                    return result;
                }
            }

        }
        catch(Exception e){
        }

        return null;
    }

    /**
     * filePath takes priority over uri; the uri is only used when filePath is null.
     */
    public static String encodeFileBase64(String filePath, Uri uri) {

        // "0" is returned when opening or reading the file or stream fails; null is returned only when there
        // is neither a path nor a content Uri.
        String encodedBase64 = "0";

        try {

            InputStream inputStream;

            if(filePath != null)
                inputStream = new FileInputStream(filePath);
            else {
                // A non-null Uri with a scheme other than content also ends in null.
                if (uri != null && uri.getScheme().equals("content"))
                    inputStream = PaptapApplication.getAppContext().getContentResolver().openInputStream(uri);
                else
                    return null;
            }

            // The whole file is gathered in memory in 8192-byte reads before it is encoded.
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                // A read error discards the bytes read so far, so a partial file is never
                // encoded.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return encodedBase64;
            }
            finally {
                // Closes the stream on both the success path and the read-error path.
                inputStream.close();
            }

            // Base64.DEFAULT wraps the output with line breaks, and the caller must accept or
            // strip them.
            encodedBase64 = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            // Failures to open the file or stream land here, so the method returns "0".
            ThrowableExtension.printStackTrace(e);
        }

        return encodedBase64;
    }

    /**
     * getString throws on the first missing key, so later fields stay unset. The partly filled
     * object is still returned.
     */
    public static PTDocumentObject parseDocument(JSONObject data) {

        PTDocumentObject doc = new PTDocumentObject();
        try {
            doc.setServerId(data.getString("recordID"));
            doc.setCreateDate(data.getString("add_date"));
            doc.setSendDate(data.getString("send_date"));
            doc.setReceiveDate(data.getString("receive_date"));
            doc.setType(data.getString("type"));
            doc.setTitle(data.getString("title"));
            doc.setUploadedBy(data.getString("uploaded_by"));
            doc.setFormId(data.getString("form_id"));
            doc.setExternalId(data.getString("external_id"));
            doc.setView(data.getString("md_next_view"));
            doc.setUrl(data.getString("url"));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return doc;
    }

    /**
     * Builds a content Uri with the FileProvider authority packageName + ".provider", which must
     * match a provider declared by the app.
     */
    public static void openFile(String url, String extension, Activity activity){

        try {
            File file = new File(url);
            Uri path =
                    FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);

            // Only "pdf", "exl" and "doc" set data and type; any other extension leaves the intent
            // without data.
            switch (extension) {
                case "pdf":
                    viewIntent.setDataAndType(path, "application/pdf");
                    break;
                case "exl":
                    viewIntent.setDataAndType(path, "application/vnd.ms-excel");
                    break;
                case "doc":
                    viewIntent.setDataAndType(path, "application/msword");
                    break;
            }

            // The read-grant flag lets the chosen viewer app read the content Uri.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(viewIntent);

        }
        catch (ActivityNotFoundException e) {
            // no viewer for the typed content, fall back to a plain view intent on the path
            try {
                // Parses the raw path string as a Uri, with no FileProvider and no type.
                activity.startActivity(new  Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(url)));
            } catch (ActivityNotFoundException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

    }

    /* ---------------------------------- server actions --------------------------------------------*/

    public void uploadFile(String filedata, String filename, String exid) {

        // When online, it posts the file to the user_documents endpoint with action sendFile for
        // the current business.
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            String url = String.format("%s/api/user_documents.php?action=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl",PaptapApplication.getAppContext()),"sendFile",AppSettings.BizInfo.instance.getBizId());

            // Each value is URI-encoded for the form body; exid is sent in the title field.
            String params = String.format("fileData=%s&fileName=%s&title=%s",Uri.encode(filedata),Uri.encode(filename),Uri.encode(exid));

            // Passing this object as the listener routes the server response to onResult.
            new apiClass(87, this, PaptapApplication.getAppContext()).execute(url, null, params);
        } else {
            // Offline it only shows a toast, and no request is made, so callback is never called.
            AppUtils.showToastDefault(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet),"error");
        }
    }

    /* --------------------------------- listeners --------------------------------------------*/

    @Override
    public void onResult(int resultCode, String data) {
        // Forwards the result code and the raw response string unchanged.
        callback.deliver(resultCode, data);
    }

}
