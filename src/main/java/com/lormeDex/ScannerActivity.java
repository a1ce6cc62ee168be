/*
 * Scans a code with the camera and returns its text to the caller. onCreate puts a
 * ZXingScannerView with a custom viewfinder into the layout. onResume starts the camera once
 * camera permission is held and asks for it otherwise, and onPause stops it. A scan vibrates,
 * returns the text under "code" with scanResultCode and closes; refusing the permission returns
 * result code 3, and the close button just finishes.
 */
package com.lormeDex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.admin.elements.BizUtils;
import com.google.zxing.Result;
import com.paptap.pt318311.R;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler, View.OnClickListener
{
	/**
	 * View used to display the camera feed and scan codes.
	 */
	private ZXingScannerView scanner;
	public static int scanResultCode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_preview_scanner);

		FrameLayout cameraHolder = (FrameLayout) findViewById(R.id.scanner);
		// The anonymous subclass puts BizUtils.ScannerView in place of the default frame drawn
		// over the camera preview.
		scanner = new ZXingScannerView(this)
		{
			@Override
			protected IViewFinder createViewFinderView(Context context)
			{
				return new BizUtils.ScannerView(context);
			}
		};
		cameraHolder.addView(scanner);

		((ImageView) findViewById(R.id.btnClosePopUp)).setOnClickListener(this);
	}

	private void startScanning()
	{
		// The handler is set before the camera starts so the first decoded frame is delivered to
		// handleResult.
		scanner.setResultHandler(this);
		scanner.startCamera();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The permission is checked on each resume, so one withdrawn while paused is asked for
		// again; request code 2 is matched in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
		}
		else
		{
			startScanning();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		scanner.stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 2)
		{
			// An empty grantResults array, which Android returns when the request is interrupted,
			// counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				startScanning();
			}
			else
			{
				setResult(3, null);
				finish();
			}
		}
	}

	@Override
	public void handleResult(Result result)
	{
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 100 ms as feedback that a code was read.
		vibrator.vibrate(100);

		Intent result_intent = new Intent();
		result_intent.putExtra("code", result.getText());
		setResult(scanResultCode, result_intent);
		finish();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btnClosePopUp)
		{
			// Closing this way sets no result, so the caller gets the default canceled result with
			// no data.
			finish();
		}
	}
}
