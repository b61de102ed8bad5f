/*
 * Sends a shop to the add-favorite endpoint as a side effect of construction. The constructor
 * starts an AsyncTask that posts the partner id, API key, email, either isfacebook=1 or the
 * password, and the shop id as "adv". The response is discarded and both callbacks are empty, so
 * callers learn nothing about success or failure.
 */
package de.pritanix.adapter;

import android.app.Activity;
import android.os.AsyncTask;

import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaveFavorite extends Activity {
	String shopIdString;

	public SaveFavorite(int shopID) {
		// The id is converted before execute() so the background thread reads a value that is
		// already set.
		shopIdString = String.valueOf(shopID);
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {

			}

			protected void onPostExecute(String file_url) {

			}

			protected String doInBackground(Void... arg0) {
				/*
				 * BUILDING PARAMETERS
				 */
				List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
				searchParams.add(new BasicNameValuePair("p",
						Common.apiPartnerID));
				searchParams.add(new BasicNameValuePair("apk", Common.apiKey));
				searchParams.add(new BasicNameValuePair("email", Common.email));

				if (Common.isFacebook) {
					searchParams.add(new BasicNameValuePair("isfacebook", "1"));
				} else {
					searchParams.add(new BasicNameValuePair("password",
							Common.password));
				}
				searchParams.add(new BasicNameValuePair("adv", shopIdString));

				JSONParser jsonParser = new JSONParser();
				jsonParser.makeHttpRequest(
						Common.APPAPIURLAddFavorite, "POST", searchParams);
				return null;
			}

		}.execute();
	}
}
