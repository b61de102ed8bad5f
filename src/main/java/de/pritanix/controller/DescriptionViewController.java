/*
 * Shows the description layout and, on every resume, opens StartViewController whenever
 * Common.shopOverview is empty.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.pritanix.R;
import de.pritanix.common.Common;

public class DescriptionViewController extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description_view);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Common.shopOverview.size() <= 0) {
			startActivity(new Intent(this, StartViewController.class));
		}
	}
}
