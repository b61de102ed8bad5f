/*
 * Builds HttpClient requests from a URL, a method word and form pairs or a JSON body, runs each on
 * a new client and parses the body text as a JSON object or array. Every public method catches any
 * exception, prints it and returns null, so callers only need to test for null. The HTTP status is
 * never looked at: any body that comes back is parsed like an answer.
 */
package de.pritanix.adapter;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a request to the portal and reads its JSON answer. A failed request or an answer that
 * is not the expected JSON gives null.
 */
public class JSONParser {

	/**
	 * "POST" sends the pairs form-encoded, "GET" puts them in the query.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			// An answer that is a JSON array rather than an object fails to parse here and gives
			// null; makeHttpRequestJsonArr reads those.
			return new JSONObject(execute(buildRequest(url, method, params)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray makeHttpRequestJsonArr(String url, String method, List<NameValuePair> params) {
		try {
			return new JSONArray(execute(buildRequest(url, method, params)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the object as a JSON body; only a POST carries a body.
	 */
	public JSONObject makeJSONRequest(String url, String method, JSONObject body) {
		try {
			// The request is always built as a POST with a JSON content type, and the body is the
			// object's text in UTF-8.
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json; charset=utf-8");
			post.setEntity(new StringEntity(body.toString(), "UTF-8"));
			return new JSONObject(execute(post));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpUriRequest buildRequest(String url, String method, List<NameValuePair> params)
			throws IOException {
		// Only the exact string "GET" gives a GET; any other word, "get" included, sends a form
		// POST. Example: the pairs p=7 and q=a b give url?p=7&q=a+b.
		if (method.equals("GET")) {
			return new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}

	private String execute(HttpUriRequest request) throws IOException {
		// A new client for each call. It is shut down in finally, so its connections are released
		// even when execute or reading the body fails.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			// UTF-8 applies only when the response names no charset of its own.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
