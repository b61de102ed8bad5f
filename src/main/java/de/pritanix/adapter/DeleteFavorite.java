/*
 * Removes one shop from the user's favorites on the server, and the request starts as soon as an
 * instance is constructed. The POST carries the partner id, API key and email, then either a
 * Facebook flag or the password, all read from static fields in Common, plus the shop id. The
 * response is never read, so the caller learns nothing of success or failure.
 */
package de.pritanix.adapter;

import android.app.Activity;
import android.os.AsyncTask;

import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteFavorite extends Activity {
	
	String shopIdString;
	
	/**
	 * Each constructor call sends exactly one request on a background task and returns at once.
	 */
	public DeleteFavorite(int shopID)
	{
		//create new thread
		shopIdString = String.valueOf(shopID);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {

			}
			
			protected void onPostExecute(String file_url) {
			
			}
			
			@Override
			protected String doInBackground(Void... args) {

				List<NameValuePair> customerParams = new ArrayList<NameValuePair>();
				customerParams.add(new BasicNameValuePair("p", Common.apiPartnerID));
				customerParams.add(new BasicNameValuePair("apk", Common.apiKey));
				customerParams.add(new BasicNameValuePair("email", Common.email));

				if(Common.isFacebook)
				{
					customerParams.add(new BasicNameValuePair("isfacebook", "1"));
				}
				else
				{
					customerParams.add(new BasicNameValuePair("password", Common.password));
				}
				customerParams.add(new BasicNameValuePair("adv", shopIdString));
				
				// send the delete request to the server
				JSONParser jsParser = new JSONParser();
				jsParser.makeHttpRequest(Common.APPAPIURLDeleteFavorite, "POST", customerParams);
				return null;
			}
			
		}.execute();
	}
}
