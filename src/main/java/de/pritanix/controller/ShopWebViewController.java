/*
 * Shows the current shop's page inside a WebView, opened by POSTing partner, shop and user e-mail
 * to the shop URL held in Common. Both onCreate and onResume send the user to StartViewController
 * while Common.shopOverview is empty. Otherwise FillWebView wires the back, forward and reload
 * buttons to the WebView and installs a client that refreshes their state after every page load.
 * The buttons and webView are fields so that the click listeners and the client can reach them.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import de.pritanix.R;
import de.pritanix.common.Common;

import org.apache.http.util.EncodingUtils;

public class ShopWebViewController extends Activity{
	WebView webView;
	Dialog dialog;
	ImageButton back,forward,reload;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_web_view);
		
		// An empty overview means the start data has not been loaded, so the page cannot be built
		// from Common.currShop yet.
		if(Common.shopOverview.size()<=0){
			Intent start = new Intent(ShopWebViewController.this,StartViewController.class);
			startActivity(start);
		}else{
			FillWebView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Common.shopOverview.size()<=0){
			Intent start = new Intent(ShopWebViewController.this,StartViewController.class);
			startActivity(start);
		}
			
	}
	
	public void FillWebView(){
		setTitle(Common.currShop.getName());
		dialog = ProgressDialog.show(ShopWebViewController.this, null, "Wird geladen ...", true);
		
		back = (ImageButton) findViewById(R.id.button1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		
		forward = (ImageButton) findViewById(R.id.button2);
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		
		reload = (ImageButton) findViewById(R.id.button3);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		webView = (WebView) findViewById(R.id.webViewShop);
		webView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				// After each finished page the back and forward buttons are enabled and drawn
				// according to the WebView history, so on the first page both show their disabled
				// images.
				if(webView.canGoBack()){
					back.setEnabled(true);
					back.setImageResource(R.drawable.arrow_left);
				}
				else{
					back.setEnabled(false);
					back.setImageResource(R.drawable.arrow_left_disabled);
				}
				
				if(webView.canGoForward()){
					forward.setEnabled(true);
					forward.setImageResource(R.drawable.arrow_right);
				}
				else{
					forward.setEnabled(false);
					forward.setImageResource(R.drawable.arrow_right_disabled);
				}
				
				reload.setEnabled(true);
				
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// do not load pages with invalid certificates
				handler.cancel();
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		String postData = String.format("partner=%s&adv=%d&email=%s", 
				Common.apiPartnerID, Common.currShop.getShopIdentifier(), Uri.encode(Common.email));
		
		webView.postUrl(Common.currShopDetails.getShopURL(), EncodingUtils.getBytes(postData, "UTF-8"));
		
		dialog.dismiss();
	}
}
