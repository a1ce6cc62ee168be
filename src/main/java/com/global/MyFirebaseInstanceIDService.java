package com.global;

import com.biz.dataManagement.BizDataManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.apiClass;

/**
 * Simple service that handles registration of device to FCM service
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	/**
	 * Sends the device token to the server
	 *
	 * @param token - Unique token that identifies the device
	 */
	public static void sendTokenToServer(String token)
	{
		 // The request is sent through apiClass with code 636.
		 apiClass mAcMessageApi = new apiClass( 636, null, PaptapApplication.getAppContext() );

		 // The token and device id go into the query string unencoded; the base URL is read from
		 // the "paptapUrl" preference.
		 String requestUrl = String.format(
				 "%s/api/gsm_reg.php?token=%s&deviceID=%s",
				 AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()),
				 token,
				 DeviceInfo.getAndroidId()
		 );

		 mAcMessageApi.execute(
				 requestUrl,
				 BizDataManager.Holder.instance.getPostData()
		 );
	}

	@Override
	public void onTokenRefresh()
	{
		// Called whenever the FCM token changes, so the server always holds the current token.
		String token = FirebaseInstanceId.getInstance().getToken();
		sendTokenToServer(token);
	}
}
