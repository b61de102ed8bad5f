/*
 * Shows the fixed terms and privacy layout; each time it resumes, an empty shop list in Common
 * makes it open StartViewController on top of itself.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.pritanix.R;
import de.pritanix.common.Common;

public class AGBViewController extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agb_datenschutz);	
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    	if(Common.shopOverview.size()<=0){
    		Intent start = new Intent(this, StartViewController.class);
    		this.startActivity(start);
    	}
	}
}
