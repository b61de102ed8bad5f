/*
 * Shows the account menu as a list of section headings and entries, and sends each tapped entry to
 * a screen, a share action or logout. onCreateView loads stored credentials into Common and builds
 * the item list; onStart then attaches the click handler, which matches entries by their heading
 * text, so renaming an entry means changing both places. A Facebook UiLifecycleHelper is created
 * in onCreate and is passed every lifecycle callback and activity result, so share dialogs can
 * report back. Logout wipes the default preferences and the cached purchase and payout lists, then
 * opens LoginViewController.
 */
package de.pritanix.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.plus.PlusShare;

import de.pritanix.R;
import de.pritanix.adapter.EntryAdapterAccount;
import de.pritanix.adapter.EntryItemAccount;
import de.pritanix.adapter.ItemAccount;
import de.pritanix.adapter.SectionItemAccount;
import de.pritanix.common.Common;

import java.util.ArrayList;

public class AccountFragment extends ListFragment {
	
	ListView lvAccount;
	/**
	 * Built in onCreateView and read by the click handler, so a list position is also an index
	 * into this list.
	 */
	ArrayList<ItemAccount> options;
	/**
	 * Set in onCreateView; the static logout and SetSharedPrefs depend on it, so they must not run
	 * before a view of this fragment has been created.
	 */
	static Context context;
	private UiLifecycleHelper uiHelper;
	/**
	 * Dismissed when a Facebook dialog completes or fails, and after the feed dialog is shown;
	 * every dismissal is guarded by a null check.
	 */
	Dialog dialoge;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);

	    // Made here with no session callback; onResume, onPause, onDestroy, onSaveInstanceState
	    // and onActivityResult all use uiHelper, so it has to exist before any of them runs.
	    uiHelper = new UiLifecycleHelper(getActivity(), null);
	    uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// Must run before the list is built, because the last section depends on Common.isFacebook
		// and Common.email.
		GetSharedPrefs();
		final View rootView = inflater.inflate(R.layout.account_view, container, false);
		
		lvAccount = (ListView) rootView.findViewById(android.R.id.list);
		
        // The items of the list: section headings and entries
        options = new ArrayList<ItemAccount>();
        options.add(new SectionItemAccount("Mein Account"));
        options.add(new EntryItemAccount("Meine Daten"));
        options.add(new EntryItemAccount("Mein Cashback"));
        options.add(new EntryItemAccount("Meine Auszahlungen"));
        options.add(new SectionItemAccount("Sonstiges"));
        options.add(new EntryItemAccount("So geht's"));
        options.add(new EntryItemAccount("App weiterempfehlen"));
        options.add(new EntryItemAccount("Feedback senden"));
        options.add(new EntryItemAccount("AGB & Datenschutz"));
        options.add(new EntryItemAccount("Impressum"));
        // A blank section heading separates the identity rows from the menu above them.
        options.add(new SectionItemAccount(" "));
        // Facebook users get a single entry with empty text and no Logout; everyone else sees
        // their email and then Logout.
        if(Common.isFacebook){
        	options.add(new EntryItemAccount(""));
        }
        else{
        	options.add(new EntryItemAccount(Common.email));
        	options.add(new EntryItemAccount("Logout"));
        }
        
        final EntryAdapterAccount adapter = new EntryAdapterAccount(getActivity(), options);
 
        // Set this adapter to the ListView.
        lvAccount.setAdapter(adapter);
 
        
		return rootView;
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Share dialog results come back here through the helper, and both outcomes close
	        // dialoge if it is set.
	        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	            @Override
	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	                Log.e("Activity", String.format("Error: %s", error.toString()));
	                if(dialoge!=null)
	                	dialoge.dismiss();
	            }

	            @Override
	            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	                Log.i("Activity", "Success!");
	                if(dialoge!=null)
	                	dialoge.dismiss();
	            }
	        });
		    
	    }
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Click on View-Elements in Listbox
		lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				
				// Section rows do nothing when tapped; only rows whose isSection is false are cast
				// to EntryItemAccount.
				if(!options.get(pos).isSection())
				{
					EntryItemAccount selectedOption = (EntryItemAccount)options.get(pos);
					
					// The data, cashback and payout screens check isOnline first and show the
					// no-connection dialog otherwise, while the information screens open without
					// any check.
					if(selectedOption.heading.equals("Meine Daten")){
						if(isOnline()){
							Intent myData = new Intent(getActivity(), MyDataViewController.class);
     						startActivity(myData);
						}
						else{
							OpenDialogConnection();	
						}
						
					}
					else if(selectedOption.heading.equals("Mein Cashback")){
						if(isOnline()){
							Intent myCashback = new Intent(getActivity(), MyCashbackViewController.class);
     						startActivity(myCashback);
						}
						else{
							OpenDialogConnection();
						}
						
					}
					else if(selectedOption.heading.equals("Meine Auszahlungen")){
						if(isOnline()){
							Intent disbursed = new Intent(getActivity(), DisbursedViewController.class);
     						startActivity(disbursed);
						}
						else{
							OpenDialogConnection();
						}
						
					}
					else if(selectedOption.heading.equals("App weiterempfehlen")){
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				        builderSingle.setTitle("App weiterempfehlen");
				        
				        	final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				        		android.R.layout.simple_list_item_1);
				        	arrayAdapter.add("E-Mail");
				        	arrayAdapter.add("Facebook");
				        	arrayAdapter.add("Twitter");
				        	arrayAdapter.add("Google+");
				        
				        builderSingle.setNegativeButton("Abbrechen",
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.dismiss();
				                    }
				                });

				        builderSingle.setAdapter(arrayAdapter,
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        // which is the row index in the order the adds above used:
				                        // 0 E-Mail, 1 Facebook, 2 Twitter, 3 Google+; reordering
				                        // the adds means reordering these cases.
				                        switch(which){
				                        	case 0:
				                        		ShareEmail();
				                        		break;
				                        	case 1:
				                        		ShareFacebook();
				        						break;
				                        	case 2:
				                        		ShareTwitter();
				                        		break;
				                        	case 3:
				                        		ShareGoogle();
				                        		break;
				                        }
				                        

				                    }
				                });
				        builderSingle.show();
						
					}
					else if(selectedOption.heading.equals("So geht's")){
						Intent description = new Intent(getActivity(), DescriptionViewController.class);
 						startActivity(description);
					}
					else if(selectedOption.heading.equals("Feedback senden")){
						Intent feedback = new Intent(getActivity(), FeedbackViewController.class);
 						startActivity(feedback);
					}
					else if(selectedOption.heading.equals("AGB & Datenschutz")){
						Intent agb = new Intent(getActivity(), AGBViewController.class);
 						startActivity(agb);
					}
					else if(selectedOption.heading.equals("Impressum")){
						Intent impressum = new Intent(getActivity(), ImpressumViewController.class);
 						startActivity(impressum);
					}
					else if(selectedOption.heading.equals("Logout")){
						
						AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				        alertDialog.setTitle("Ausloggen");
				        alertDialog.setMessage("Möchten Sie sich ausloggen?");
				        alertDialog.setButton("Ja", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	// Same steps as the static logout(), but it reaches the
				                	// activity through getActivity rather than the static context.
				                	Common.login = false;
				                	SetSharedPrefs();
				                	if(Common.einkaeufe!=null)
				                		Common.einkaeufe.clear();
				                	if(Common.auszahlungen!=null)
				                		Common.auszahlungen.clear();
				                	Intent login = new Intent(getActivity(), LoginViewController.class);
			     					startActivity(login);
				                } 
				        });           
				        alertDialog.setButton2("Nein", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                }
				        }); 

				        alertDialog.show();
					}
				}
			}
		});
	}
	// Methods
	public static void logout(){
		// Static form of the dialog logout that can be called without a fragment instance; it
		// starts the login screen from the stored context.
		Common.login = false;
		SetSharedPrefs();
		if(Common.einkaeufe!=null)
			Common.einkaeufe.clear();
		if(Common.auszahlungen!=null)
			Common.auszahlungen.clear();
		Intent login = new Intent(context, LoginViewController.class);
		context.startActivity(login);
	}
	
	public void callParentMethod() {
		 getActivity().onBackPressed();
	}
	
	/**
	 * Stores nothing: it removes every key in the default preferences, including email, password
	 * and isfacebook, and commit writes the change synchronously.
	 */
	public static void SetSharedPrefs(){
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.clear();
	    	editor.commit();
	    }
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection that is still being set up also counts as online here.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	// Alert Dialog without Connection
	public void OpenDialogConnection(){
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Keine Internetverbindung");
        alertDialog.setMessage("Die App benötigt eine funktionierende Internetverbindung.");
        // The empty listener is enough, because pressing the button closes the dialog on its own.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                } 
        });
        alertDialog.show();
	}

	   
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

	/**
	 * Reads the keys email, password and isfacebook only when they are present, so missing keys
	 * leave the current Common values as they are.
	 */
	public void GetSharedPrefs(){
	    	// Search if a value is saved
	       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
	       SharedPreferences.Editor editor = settings.edit();
	       if(settings.contains("email")==true){
	    	       Common.email = settings.getString("email", "");
	       }
	       if(settings.contains("password")==true){
	    	       Common.password = settings.getString("password", "");
	       }
	       if(settings.contains("isfacebook")==true){
	    	   Common.isFacebook = settings.getBoolean("isfacebook", false);
	       }
	       
	       Common.login = false;
			if((Common.email.equals("")==false)&&(Common.password.equals("")==false || Common.isFacebook==true)){
				Common.login = true;
			}
	    	 // No changes were made through the editor, so this commit writes nothing.
	    	 editor.commit();
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	public void ShareEmail(){
		Intent i = new Intent(Intent.ACTION_SEND);
		// The HTML type and Html.fromHtml give a styled CharSequence, so mail apps can show the
		// three store and web links as links; the chooser has an empty title.
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT, "App-Empfehlung - pritanix");
		String iText="Ich habe eine ziemlich interessante App für dich gefunden und möchte sie dir hiermit weiterempfehlen....<br></br><br></br>";
		iText=iText + "<a href=\"https://play.google.com/store/apps/details?id=de.pritanix\">Zur Android-Version</a><br></br><br></br>";
		iText=iText + "<a href=\"https://itunes.apple.com/de/app/pritanix/id821003060?mt=8&ign-mpt=uo%3D4\">Zur iOS-Version</a><br></br><br></br>";
		iText=iText + "<a href=\"http://www.portal.example\">Zur Web-Version</a><br></br><br></br>";
		iText=iText + "pritanix – Sparen bei jedem Einkauf!";
		i.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(iText));
		startActivity(Intent.createChooser(i, ""));
	}
	
	public void ShareFacebook(){
		
		String name = "Bei Einkäufen und Abschlüssen im Internet bares Geld zurückbekommen... wirklich coole App! Probiert es aus!";
		String link = "http://www.portal.example";
		String caption = "pritanix";
		String description = "portal.example – Sparen bei jedem Einkauf!";
		String picture = "http://logos.portal.example/app_icon.png";
		
		// The native share dialog is used when the installed Facebook app supports it, and
		// trackPendingDialogCall lets onActivityResult deliver its result to the callback.
		if (FacebookDialog.canPresentShareDialog(getActivity().getApplicationContext(), 
			    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
		    
		    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
		        .setName(name)
		        .setLink(link)
		        .setDescription(description)
		        .setCaption(caption)
		        .setPicture(picture)
		        .build();
		    uiHelper.trackPendingDialogCall(shareDialog.present());

		} else {
		    // Fallback: publish the post using the Feed Dialog
			Bundle params = new Bundle();
    		params.putString("name", name);
    		params.putString("caption", caption);
            params.putString("description", description);
            params.putString("link", link);
            params.putString("picture", picture);
            
            WebDialog feedDialog = (
    			    new WebDialog.FeedDialogBuilder(getActivity(),
    			        getResources().getString(R.string.app_id),
    			        params))
		        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

		            @Override
		            public void onComplete(Bundle values,
		                FacebookException error) {
		            }

		        })
		        .build();
		    feedDialog.show();
		// dialoge is closed here only on the feed-dialog branch; the native branch closes it in
		// the onActivityResult callback.
		if(dialoge!=null)
			dialoge.dismiss();
		}
		
		
	}
	
	public void ShareTwitter(){
		String url = "http://www.twitter.com/intent/tweet?url=http://www.portal.example&text=Interessante Cashback-App für euch";
		// Opening the intent URL with ACTION_VIEW lets any app that handles it, a browser or a
		// Twitter client, show the tweet composer with the link and text filled in.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public void ShareGoogle(){
		String text="Bei Einkäufen und Abschlüssen im Internet bares Geld zurückbekommen... wirklich coole App! Probiert es aus!";
		String url="http://www.portal.example";
		Intent shareIntent = new PlusShare.Builder(getActivity())
	    .setType("text/plain")
	    .setText(text)
	    .setContentUrl(Uri.parse(url))
	    .getIntent();

		// Uses request code 0; the result arrives in onActivityResult, which also passes it on to
		// uiHelper.
		startActivityForResult(shareIntent, 0);
	}
	
}
