/*
 * Uploads a recorded file as a multipart form POST to Config.uploadUrl, adding the signing fields
 * held in Config. upload first checks that the active network is Wi-Fi or mobile and that Config
 * allows that type. It then marks the file through HttpPostService while the request is in flight
 * and enqueues it. The failure callback and both branches of the response callback unmark the file
 * and call UxCamManager.onUploadFinished. Only a response whose status matches
 * Config.successActionStatus deletes the file, and its folder as well when the folder is left
 * empty.
 */
package com.uxcam.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uxcam.UxCamManager;
import com.uxcam.config.Config;
import com.uxcam.http.Callback;
import com.uxcam.http.HttpClient;
import com.uxcam.http.HttpRequest;
import com.uxcam.http.MediaType;
import com.uxcam.http.MultipartBody;
import com.uxcam.http.RequestBody;
import com.uxcam.http.Response;
import com.uxcam.util.Logger;
import com.uxcam.util.NetworkUtils;
import com.uxcam.service.HttpPostService;

import java.io.File;
import java.io.IOException;

public final class AmazonUploader {

    /**
     * Set again on each call to upload.
     */
    Context context;

    /**
     * Uploads the given file to S3 when the current network type is allowed for uploads.
     */
    public final void upload(Context context, final File mediaFile) {

        this.context = context;
        // A missing file returns before marking, so onUploadFinished is not called.
        if (!mediaFile.exists()) {
            return;
        }

        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        boolean wifiInfo = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        networkInfo = NetworkUtils.getActiveNetworkInfo(context);
        // The network has a single type, so at most one of the two flags is true.
        boolean mobileDataInfo = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        // For example, on mobile data with uploadOnMobile false, nothing is sent and no callback
        // runs.
        if ((wifiInfo && Config.uploadOnWifi) || (mobileDataInfo && Config.uploadOnMobile)) {

            try {

                String fileName = mediaFile.getName();
                // Turns the flat file name into the object key path; for example, "abc$screen.mp4"
                // becomes "abc/screen.mp4".
                fileName = fileName.replace("$", "/");

                // Any other extension leaves mediaType null, and that null is passed on to the
                // parse and the content-type field.
                String mediaType = null;
                if (fileName.endsWith(".mp4")) {
                    mediaType = "video/mp4";
                } else if (fileName.endsWith(".txt")) {
                    mediaType = "text/plain";
                } else if (fileName.endsWith(".png")) {
                    mediaType = "image/png";
                }

                final String finalFileName = fileName;

                HttpPostService.markUploading(mediaFile);

                final HttpClient okHttpClient = new HttpClient();


                MediaType media = MediaType.parse(mediaType);

                // The policy fields come before the file part, as an S3 POST form requires the
                // file field to be last.
                MultipartBody body = new MultipartBody.Builder()
                                                .setType(MultipartBody.FORM)
                                                .addFormDataPart("acl", Config.acl)
                                                .addFormDataPart("success_action_status", Config.successActionStatus)
                                                .addFormDataPart("policy", Config.policy)
                                                .addFormDataPart("X-amz-algorithm", Config.amzAlgorithm)
                                                .addFormDataPart("X-amz-credential", Config.amzCredential)
                                                .addFormDataPart("X-amz-date", Config.amzDate)
                                                .addFormDataPart("X-amz-expires", Config.amzExpires)
                                                .addFormDataPart("X-amz-signature", Config.amzSignature)
                                                .addFormDataPart("key", fileName)
                                                .addFormDataPart("content-type", mediaType)
                                                .addFilePart("file", "abc", RequestBody.create(media, mediaFile))
                                                .build();

                HttpRequest httpRequest = new HttpRequest.Builder().url(Config.uploadUrl)
                                                                    .post(body)
                                                                    .build();

                okHttpClient.newCall(httpRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(IOException e) {
                        new StringBuilder("onFailure ").append(e.getMessage());
                        String errorMsg = e.getMessage();
                        Logger.log("AmazonUploader", " UPLOAD TO S3 Failed: " +
                                mediaFile.getAbsolutePath() + " size : " + mediaFile.length() + " Response : " + errorMsg);
                        new StringBuilder(" UPLOAD TO S3 Failed: ").append(mediaFile.getAbsolutePath())
                                                                   .append(" size : ").append(mediaFile.length())
                                                                   .append(" Response : ").append(errorMsg);
                        HttpPostService.unmarkUploading(mediaFile);
                        UxCamManager.onUploadFinished();

                    }

                    @Override
                    public void onResponse(Response response) {

                        // Success requires the code to equal Config.successActionStatus as an
                        // integer; for example, "200" accepts only status 200.
                        if ((response.isSuccessful()) && (Integer.parseInt(Config.successActionStatus) == response.code())) {

                            Logger.log("AmazonUploader", " UPLOAD TO S3 success: " + mediaFile.getAbsolutePath() + " size : " + mediaFile.length());
                            new StringBuilder(" UPLOAD TO S3 success: ").append(finalFileName).append(" size : ").append(mediaFile.length());

                            HttpPostService.unmarkUploading(mediaFile);
                            // The parent folder is removed only when listFiles returns an empty
                            // array, and a null result leaves it in place.
                            mediaFile.delete();
                            File folder = mediaFile.getParentFile();
                            File[] listFiles = folder.listFiles();
                            if (listFiles != null) {
                                if (listFiles.length == 0) {
                                    folder.delete();
                                }
                            }
                            UxCamManager.onUploadFinished();
                        } else {

                            String errorMsg = response.message();
                            Logger.log("AmazonUploader", " UPLOAD TO S3 Failed: " +
                                    mediaFile.getAbsolutePath() + " size : " + mediaFile.length() + " Response : " + errorMsg);
                            new StringBuilder(" UPLOAD TO S3 Failed: ").append(mediaFile.getAbsolutePath())
                                    .append(" size : ").append(mediaFile.length())
                                    .append(" Response : ").append(errorMsg);
                            HttpPostService.unmarkUploading(mediaFile);
                            UxCamManager.onUploadFinished();
                        }
                        // The body is closed after either branch has logged and unmarked the file.
                        response.body().close();
                    }
                });
            } catch (Exception ex) {
            }
        }
    }






}
