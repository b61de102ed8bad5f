/*
 * Loads the app's start data into shared lists in Common, then routes to the main or login screen.
 * onCreate reads stored credentials first. If Common.shopOverview is empty and a network is up, it
 * clears and refills the category, hot-deal and voucher lists. The four categories are built in
 * place, while shops, hot deals and vouchers are each fetched by POST in their own AsyncTask. Shop
 * category IDs become sorted, comma-joined names through two fixed lookup tables. With data
 * already present onCreate routes at once; otherwise the voucher task's onPostExecute does it.
 */
package de.pritanix.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;

import de.pritanix.R;
import de.pritanix.adapter.JSONParser;
import de.pritanix.common.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartViewController extends Activity {
	/**
	 * Case-insensitive String order used by the shop task to sort category names; it must be
	 * assigned before GetShopOverview starts, which onCreate ensures.
	 */
	Comparator c;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_view);
		
		c = new Comparator() {
				@Override                                                                                                                                                                                                                      
				public int compare(Object o1, Object o2) {                                                                                                                                                                                     
					String e1 = (String) o1;                                                                                                                                                                                                  
					String e2 = (String) o2;
					return e1.compareToIgnoreCase(e2);      
				}                                                                                                                                                                                                                              
		};
		
		// Runs first so that Common.login is known before either routing branch below uses it.
		GetSharedPrefs();
		
		// only when shopOverview are empty, this code will be executed
		if(Common.shopOverview.size()<=0){
			// With no connection only the alert is shown: nothing is loaded and no screen change
			// happens, so the user stays on this screen.
			if(isOnline()){
				// a start after a failed load fills the lists anew, not on top of what it left
				Common.categoryOverview.clear();
				Common.hotdealOverview.clear();
				Common.voucherOverview.clear();
				SetCategories();
				GetShopOverview();
				GetHotDealsOverview();
				GetVoucherOverview();
			}else{
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle( "Keine Internetverbindung" );
				alertDialog.setMessage("Die App benötigt eine funktionierende Internetverbindung.");
				// The OK button only closes the alert.
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();
			}
		}else{
			// The data is already loaded, so routing happens right away: to MainActivity when the
			// stored credentials count as a login, otherwise to LoginViewController.
			if(Common.login){
				Intent intent = new Intent(StartViewController.this,MainActivity.class);
				startActivity(intent);
			}else{				
				Intent login = new Intent(StartViewController.this,LoginViewController.class);
				startActivity(login);
			}
		}
		
		// Runs on every onCreate, in all branches; Display.getHeight gives the height in pixels.
		Display display = getWindowManager().getDefaultDisplay(); 
	    int height = display.getHeight(); 
		Common.screenHeight = height;	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_view_controller, menu);
		return true;
	}
	
	/**
	 * Appends the four fixed top-level categories in the order Shopping, Technik, Dienstleister,
	 * Reise. Their names match the strings GetMainCategories returns, except Sonstiges, which has
	 * no entry here. A second call without clearing the list would add all four again, which is
	 * why onCreate clears the list first.
	 */
	public void SetCategories(){
		for(int i=0;i<4;i++){
			Category currCategory = new Category();
			
			if(i==0){
				currCategory.setName("Shopping");
				currCategory.setSubCategories("Fashion, Beauty, Möbel, Freizeit uvm.");
				currCategory.setImage(R.drawable.shopping);
			}else if(i==1){
				currCategory.setName("Technik");
				currCategory.setSubCategories("Computer, Elektronik, HiFi, Auto uvm.");
				currCategory.setImage(R.drawable.technik);
			}else if(i==2){
				currCategory.setName("Dienstleister");
				currCategory.setSubCategories("Mobilfunk, Internet, Banken, Strom & Gas uvm.");
				currCategory.setImage(R.drawable.dienstleister);
			}else if(i==3){
				currCategory.setName("Reise");
				currCategory.setSubCategories("Flüge, Hotels, Mietwagen, Events uvm.");
				currCategory.setImage(R.drawable.reise);
			}
			
			Common.categoryOverview.add(currCategory);
		}
	}
	
	/**
	 * Fetches the shop list off the UI thread and appends one Shop per array element to
	 * Common.shopOverview, re-sorting the whole list by name after each append.
	 */
	public void GetShopOverview(){        
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... args)
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("p", Common.apiPartnerID));
                params.add(new BasicNameValuePair("apk", Common.apiKey));
                
                
                // getting JSON array
                JSONParser jsonParser = new JSONParser();
                // Posts the partner ID and API key. A null result adds no shop at all, which
                // leaves the overview empty.
                JSONArray jsonShops = jsonParser.makeHttpRequestJsonArr(Common.urlShopOverview, "POST", params);
                
                if(jsonShops!=null){
	              // looping through All shops
	                 for (int i = 0; i < jsonShops.length(); i++) {
	                	// A fresh ID list is made for each shop, since this list is handed to that
	                	// shop's Shop object below.
	                	ArrayList<Integer> categoriesID = new ArrayList<Integer>();
	                	
	                    JSONObject currObj = null;
	                    try {
	                    	currObj = jsonShops.getJSONObject(i);
	                    } catch (JSONException e) {
	                      e.printStackTrace();
	                    }
	                    
	                	// These defaults are kept for any field the JSON lacks; bookmarked is
	                	// never read from the response.
	                	int shopIdentifier = 0;
	                	String shopLogoURL = "";
	                	String shopName = "";
	                	String flagURL = "";
	                	String maxCashback = "";
	                	JSONArray categories = null;
	                	String mainCategories = "";
	                	String subCategories = "";
	                	boolean bookmarked = false;
	                    
	                    // Reading stops at the first missing or mistyped key: fields read before
	                    // it keep their values, and later ones keep the defaults. If cashbackmax
	                    // itself is missing, the placeholder text is not applied and the value
	                    // stays empty.
	                    try {
	                    	shopIdentifier = currObj.getInt("id");
		                    shopLogoURL = currObj.getString("logo");
		                    shopName = currObj.getString("name");
		                    flagURL = currObj.getString("flag");
		                    maxCashback = currObj.getString("cashbackmax");
		                    if(maxCashback.equals("")){
		                    	maxCashback = "Zur Zeit leider kein Cashback";
		                    }
		                    categories = currObj.getJSONArray("categories");
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    if(categories!=null){
		                    for(int j=0;j<categories.length();j++){
		                    	try {
									// Category IDs arrive as strings and are parsed to int, so "7"
									// becomes 7.
									categoriesID.add(Integer.parseInt((String)categories.get(j)));
								} catch (JSONException e) {
									e.printStackTrace();
								}
		                    }
	                    	// Names are collected without duplicates, in first-seen order. Several
	                    	// IDs can share one name: 33 and any unknown ID both give Sonstiges.
	                    	ArrayList subCateg = new ArrayList();
	    					
		    				for(int j=0;j<categoriesID.size();j++){
					    		if(!subCateg.contains(GetSubCategories(categoriesID.get(j)))){
					    			subCateg.add(GetSubCategories(categoriesID.get(j)));
					    		}
					    	}
		    				
		    				ArrayList tempSubCatList = new ArrayList();
		    				for(int j=0;j<subCateg.size();j++){
		    					String tempSubCat = (String) subCateg.get(j);
		    					tempSubCatList.add(tempSubCat);
		    				}
		    				
		    				// The copy is sorted and written back into subCateg, which then holds
		    				// the names in case-insensitive alphabetical order.
		    				Collections.sort(tempSubCatList, c);
		    				
		    				subCateg.clear();
		    				for(int j=0;j<tempSubCatList.size();j++){
		    					String tempSubCat = (String) tempSubCatList.get(j);
		    					subCateg.add(tempSubCat);
		    				}
		    				
		    				// Joins the names with ", " and puts no separator before the first:
		    				// IDs "7", "2", "1" give "Beauty, Fashion, Freizeit".
		    				for(int j=0;j<subCateg.size();j++){
		    					if(j==0){
		    						subCategories = subCategories + subCateg.get(j);
		    					}else{
		    						subCategories = subCategories + ", " + subCateg.get(j);
		    					}
		    				}
		    				
		    				// The same dedupe, sort and join is applied to the top-level names:
		    				// IDs 1, 15 and 10 give "Dienstleister, Shopping, Technik".
		    				ArrayList mainCateg = new ArrayList();
		    				for(int j=0;j<categoriesID.size();j++){
					    		if(!mainCateg.contains(GetMainCategories(categoriesID.get(j)))){
					    			mainCateg.add(GetMainCategories(categoriesID.get(j)));
					    		}
					    	}
		    				
		    				ArrayList tempCatList = new ArrayList();
		    				for(int j=0;j<mainCateg.size();j++){
		    					String tempCat = (String) mainCateg.get(j);
		    					tempCatList.add(tempCat);
		    				}
		    				
		    				Collections.sort(tempCatList, c);
		    				
		    				mainCateg.clear();
		    				for(int j=0;j<tempCatList.size();j++){
		    					String tempCat = (String) tempCatList.get(j);
		    					mainCateg.add(tempCat);
		    				}
		    				
		    				for(int j=0;j<mainCateg.size();j++){
		    					if(j==0){
		    						mainCategories = mainCategories + mainCateg.get(j);
		    					}else{
		    						mainCategories = mainCategories + ", " + mainCateg.get(j);
		    					}
		    				}
	                    } // end if(categories!=null)
	                    
	                    // A shop without a categories array still gets a Shop, with an empty ID
	                    // list and empty category strings.
	                    Shop currShop = new Shop();
	                    currShop.setShopIdentifier(shopIdentifier);
	                    currShop.setName(shopName);
	                    currShop.setLogoURL(shopLogoURL);
	                    currShop.setFlagURL(flagURL);
	                    currShop.setMaxCashback(maxCashback);
	                    currShop.setCategories(categoriesID);
	                    currShop.setSubCategories(subCategories);
	                    currShop.setMainCategories(mainCategories);
	                    currShop.setBookmarked(bookmarked);
	                    
	                    Common.shopOverview.add(currShop);
	                    // Keeps Common.shopOverview ordered by name after every single append, not
	                    // once at the end.
	                    SortShopOverview();
	                  }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url)
            {
            }
        }.execute();
    }
	
	/**
	 * Uses the same request pattern as the shop task, against Common.urlHotDeals, and appends one
	 * HotDeal per element to Common.hotdealOverview. It is static and touches only Common.
	 */
	public static void GetHotDealsOverview(){        
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... args)
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("p", Common.apiPartnerID));
                params.add(new BasicNameValuePair("apk", Common.apiKey));
                
                
                // getting JSON array
                JSONParser jsonParser = new JSONParser();
                JSONArray jsonHotDeals = jsonParser.makeHttpRequestJsonArr(Common.urlHotDeals, "POST", params);
                
	              // looping through All hot deals
                if(jsonHotDeals!=null){
	                 for (int i = 0; i < jsonHotDeals.length(); i++) {	                	 
	                    JSONObject currObj = null;
	                    JSONObject currAdvertiser = null;
	                    JSONObject currValid = null;
	                    // The deal and its advertiser and valid objects are read together; a
	                    // failure leaves every later object null.
	                    try {
	                    	currObj = jsonHotDeals.getJSONObject(i);
	                    	currAdvertiser = currObj.getJSONObject("advertiser");
	                    	currValid = currObj.getJSONObject("valid");
	                    } catch (JSONException e) {
	                      e.printStackTrace();
	                    }
	                    
	                	int shopIdentifier = 0;
	                	String shopLogoURL = "";
	                	String shopName = "";
	                	String teaser = "";
	                	String validFrom = "";
	                	String validTo = "";
	                    
	                    // Shop ID, logo and name come from the nested advertiser object, the dates
	                    // from the nested valid object, and the teaser from the deal itself. A
	                    // missing key leaves that field and all later ones at their defaults.
	                    try {
	                    	shopIdentifier = currAdvertiser.getInt("id");
	                    	shopLogoURL = currAdvertiser.getString("logo");
	                    	shopName = currAdvertiser.getString("name");
	                    	teaser = currObj.getString("teaser");
	                    	validFrom = currValid.getString("from");
	                    	validTo = currValid.getString("to");
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    HotDeal currHotDeal = new HotDeal();
	                    currHotDeal.setShopIdentifier(shopIdentifier);
	                    currHotDeal.setShopLogoURL(shopLogoURL);
	                    currHotDeal.setShopName(shopName);
	                    currHotDeal.setTeaser(teaser);
	                    currHotDeal.setValidFrom(validFrom);
	                    currHotDeal.setValidTo(validTo);
	                    
	                    Common.hotdealOverview.add(currHotDeal);	
	                 }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url)
            {
            }
        }.execute();
    }
	
	/**
	 * Works like the hot-deal task but against Common.urlVoucher, and also reads code and value
	 * from each element into a Voucher in Common.voucherOverview.
	 */
	public void GetVoucherOverview(){        
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... args)
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("p", Common.apiPartnerID));
                params.add(new BasicNameValuePair("apk", Common.apiKey));
                
                
                // getting JSON array
                JSONParser jsonParser = new JSONParser();
                JSONArray jsonVouchers = jsonParser.makeHttpRequestJsonArr(Common.urlVoucher, "POST", params);
                
              // looping through All vouchers
                if(jsonVouchers!=null){
	                 for (int i = 0; i < jsonVouchers.length(); i++) {	        
	                	 
	                    JSONObject currObj = null;
	                    JSONObject currAdvertiser = null;
	                    JSONObject currValid = null;
	                    try {
	                    	currObj = jsonVouchers.getJSONObject(i);
	                    	currAdvertiser = currObj.getJSONObject("advertiser");
	                    	currValid = currObj.getJSONObject("valid");
	                    } catch (JSONException e) {
	                      e.printStackTrace();
	                    }
	                    
	                	int shopIdentifier = 0;
	                	String shopLogoURL = "";
	                	String shopName = "";
	                	String teaser = "";
	                	String code = "";
	                	String value = "";
	                	String validFrom = "";
	                	String validTo = "";
	                    
	                    try {
	                    	shopIdentifier = currAdvertiser.getInt("id");
	                    	shopLogoURL = currAdvertiser.getString("logo");
	                    	shopName = currAdvertiser.getString("name");
	                    	teaser = currObj.getString("teaser");
	                    	code = currObj.getString("code");
	                    	value = currObj.getString("value");
	                    	validFrom = currValid.getString("from");
	                    	validTo = currValid.getString("to");
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    Voucher currVoucher = new Voucher();
	                    currVoucher.setShopIdentifier(shopIdentifier);
	                    currVoucher.setShopLogoURL(shopLogoURL);
	                    currVoucher.setShopName(shopName);
	                    currVoucher.setTeaser(teaser);
	                    currVoucher.setCode(code);
	                    currVoucher.setValue(value);
	                    currVoucher.setValidFrom(validFrom);
	                    currVoucher.setValidTo(validTo);
	                    
	                    Common.voucherOverview.add(currVoucher);	
	                 }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url)
            {
              // After a fresh load, navigation depends on this task alone. Once the vouchers are
              // parsed, the user goes to MainActivity or LoginViewController according to
              // Common.login, whether or not the shop and hot-deal tasks have finished.
              if(Common.login){
  				Intent intent = new Intent(StartViewController.this,MainActivity.class);
  				startActivity(intent);
              }else{				
  				Intent login = new Intent(StartViewController.this,LoginViewController.class);
  				startActivity(login);
              }
            }
        }.execute();
    }
	
	/**
	 * Maps a category ID from the shop JSON to its display name. IDs 1 to 35 have fixed names; 33
	 * and every other value give Sonstiges, so the result is never null.
	 */
	public String GetSubCategories(int id){
		String categ = null;
		
		switch(id){
			case 1: categ = "Fashion";	
				break;
			case 2: categ = "Beauty";
	    		break;
			case 3: categ = "Gesundheit & Drogerie";
				break;
			case 4: categ = "Möbel & Wohnen";
				break;
			case 5: categ = "Baby & Kind";
				break;
			case 6: categ = "Essen & Trinken";
				break;
			case 7: categ = "Freizeit";
				break;
			case 8: categ = "Haushalt";
				break;			
			case 9: categ = "Medien";
				break;
			case 10: categ = "Weiterbildung";
				break;
			case 11: categ = "Blumen";
				break;
			case 12: categ = "Erotik";
				break;
			case 13: categ = "Lieferdienste";
				break;
			case 14: categ = "Sport";
				break;
			case 15: categ = "HiFi, Foto & Video";
				break;
			case 16: categ = "Fahrrad, Auto & Motorrad";
				break;
			case 17: categ = "Computer & Konsolen";
				break;
			case 18: categ = "Tierbedarf";
				break;
			case 19: categ = "Elektronik";
				break;
			case 20: categ = "Hobby & Garten";
				break;
			case 21: categ = "Banken, Kredite & Kreditkarten";
				break;
			case 22: categ = "Versicherungen";
				break;
			case 23: categ = "Internet, Festnetz & TV";
				break;
			case 24: categ = "Mobilfunk";
				break;
			case 25: categ = "Strom & Gas";
				break;
			case 26: categ = "Domains & Hosting";
				break;
			case 27: categ = "Flüge";
				break;
			case 28: categ = "Mietwagen, Bus & Bahn";
				break;
			case 29: categ = "Unterkunft";
				break;
			case 30: categ = "Pauschalreisen";
				break;
			case 31: categ = "Events & Tickets";
				break;
			case 32: categ = "Reisebedarf";
				break;
			case 33: categ = "Sonstiges";
				break;
			case 34: categ = "Games";
				break;
			case 35: categ = "Lotterie";
				break;
			default: categ = "Sonstiges";
				break;
		}
		
		return categ;
	}
	
	/**
	 * Maps the same IDs to one of the four top-level names used by SetCategories. ID 10 is grouped
	 * with Dienstleister. ID 33, whose display name is Sonstiges, counts as Shopping, while any
	 * unlisted ID gives Sonstiges.
	 */
	public String GetMainCategories(int id){
		String categ = null;
		
		switch(id){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:			
			case 11:
			case 12:
			case 13:
			case 14:
			case 18:
			case 20: 
			case 33: 
			case 35: categ = "Shopping";
				break;
			case 15:
			case 16:
			case 17:
			case 19:
			case 34: categ = "Technik";
				break;
			case 21:
			case 22:
			case 23:			 
			case 24:
			case 25:		
			case 26:
			case 10: categ = "Dienstleister";
				break;
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32: categ = "Reise";
				break;
			default: categ = "Sonstiges";
				break;
		}
		
		return categ;
	}
	
	/**
	 * Returns true when an active network is connected or still connecting. getActiveNetworkInfo
	 * returns null when no network is active, which gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Sorts Common.shopOverview by shop name, ignoring case, by copying the list, sorting the copy
	 * and writing it back. Collections.sort is stable, so names equal apart from case keep their
	 * insertion order.
	 */
	public void SortShopOverview(){
		Comparator f = new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					Shop obj1 = (Shop) o1;                                                                                                                                                                                                  
					Shop obj2 = (Shop) o2;
					String e1 = obj1.getName();
					String e2 = obj2.getName();
					return e1.compareToIgnoreCase(e2);
				}
		};
		
		ArrayList tempShopList = new ArrayList();
		for(int i=0;i<Common.shopOverview.size();i++){
			Shop tempShop = Common.shopOverview.get(i);
			tempShopList.add(tempShop);
		}
		
		Collections.sort(tempShopList, f);
		
		Common.shopOverview.clear();
		for(int i=0;i<tempShopList.size();i++){
			Shop tempShop = (Shop) tempShopList.get(i);
			Common.shopOverview.add(tempShop);
		}
	}
	
	/**
	 * Copies the stored email, password and isfacebook values into Common; a missing key leaves
	 * the Common field as it was. Common.login is then recomputed from scratch. It is true when
	 * the email is non-empty and either a password is stored or isfacebook is set, so an email
	 * with an empty password and isfacebook true gives true.
	 */
	public void GetSharedPrefs(){		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StartViewController.this);
		SharedPreferences.Editor editor = settings.edit();
		
		if(settings.contains("email")){
			Common.email = settings.getString("email", "");
		}
		
		if(settings.contains("password")){
			Common.password = settings.getString("password", "");
		}
		
		if(settings.contains("isfacebook")){
			Common.isFacebook = settings.getBoolean("isfacebook", false);
		}
		
		Common.login = false;
		if(!Common.email.equals("") && (!Common.password.equals("") || Common.isFacebook)){
			Common.login = true;
		}
		
		editor.commit();
	}
}
