/*
 * Builds account list rows from ItemAccount items. Section items get a grey bold header with
 * clicks disabled, and other items get an entry row showing their heading. Rows at the fixed
 * positions 11 and 12 are styled apart. For Facebook users, position 11 shows a Facebook
 * LoginButton whose callback logs out through AccountFragment when the session closes. A new view
 * is inflated on every call instead of reusing convertView.
 */
package de.pritanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import de.pritanix.R;
import de.pritanix.common.Common;
import de.pritanix.controller.AccountFragment;

import java.util.ArrayList;

public class EntryAdapterAccount extends ArrayAdapter{

	private Context context;
	private ArrayList<ItemAccount> items;
	private LayoutInflater vi;

	public EntryAdapterAccount(Context context,ArrayList items) {
		super(context,0,items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// items must hold SectionItemAccount objects for sections and EntryItemAccount objects
		// otherwise, or the casts below throw ClassCastException.
		final ItemAccount i = items.get(position);
		if (i != null) {
          final TextView header;
      	  final LoginButton loginButton;
          if(i.isSection()){
              SectionItemAccount si = (SectionItemAccount)i;
              // Inflating fresh on every call means a recycled view of the other layout is never
              // given the wrong kind of item.
              v = vi.inflate(R.layout.list_section_account, null);
              v.setBackgroundColor(context.getResources().getColor(R.color.listbackground)); // background color
              v.setOnClickListener(null);
              v.setOnLongClickListener(null);
              v.setLongClickable(false);
              
              final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
              sectionView.setText(si.getTitle());
              sectionView.setTextSize(19);
              sectionView.setTypeface(null, Typeface.BOLD);
              sectionView.setPadding(30,30,0,20);
              sectionView.setTextColor(Color.rgb(163,  163, 163));
          }else{
              EntryItemAccount eia = (EntryItemAccount)i;
              v = vi.inflate(R.layout.account_view_adapter, null);
              header = (TextView)v.findViewById(R.id.tvHeader);
              loginButton = (LoginButton) v.findViewById(R.id.authButton);

              // These indexes are hard-coded, so inserting or removing items before them moves the
              // special styling onto other rows.
              if (position == 11) {
            	  
            	  if(Common.isFacebook)
            	  {
            		  header.setVisibility(View.GONE);
            		  loginButton.setVisibility(View.VISIBLE);
            		  loginButton.setSessionStatusCallback(new Session.StatusCallback() {
							
							@Override
							public void call(Session session, SessionState state, Exception exception) {
								// Once the session is no longer open, the app logs out and the
								// callback is cleared, so this logout runs one time.
								if(!session.isOpened())
								{
									AccountFragment.logout();	
									loginButton.setSessionStatusCallback(null);
								}
							}
						});
            	  }
            	  else
            	  {	  
            	  header.setTextSize(15);
                  header.setGravity(Gravity.CENTER);
                  header.setEllipsize(TextUtils.TruncateAt.END);
                  header.setTextColor(context.getResources().getColor(R.color.black));
            	  }
            
             }else if (position == 12) {
                 header.setGravity(Gravity.CENTER);
                 loginButton.setVisibility(View.GONE);
                 header.setVisibility(View.VISIBLE);
                 header.setTextColor(context.getResources().getColor(R.color.logoutBlue));
                 }
              
              // Every entry row, including positions 11 and 12, gets its heading text here.
              if(header!=null){
              	header.setText(eia.heading);                	
              }
          }
      }
      return v;
	}

}
