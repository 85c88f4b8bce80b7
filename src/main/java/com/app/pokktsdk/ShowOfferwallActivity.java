package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.Logger;

/**
 * Hosts the offerwall: shows {@link GetCoinScreen} with the config it was started with, and tells
 * the offerwall delegate when it closes.
 */
public class ShowOfferwallActivity extends Activity {
	/** Read directly by GetCoinScreen. */
	TellalinConfig tellalinConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tellalinConfig = (TellalinConfig) getIntent().getSerializableExtra("tellalinConfig");
		try {
			new GetCoinScreen(this, TellalinPackage.getTellalinPackage()).show(tellalinConfig);
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DelegateFactory.getOfferwallDelegate(this) != null) {
			DelegateFactory.getOfferwallDelegate(this).onOfferwallClosed(this);
		} else {
			Logger.e("ShowOfferwallActivity: offerwall delegate is null");
		}
	}
}
