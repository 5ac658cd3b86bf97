/*
 * Shows the settings screen as a seven-row, two-line list and acts on row taps: two rows open a
 * mail chooser, two open web pages in the browser, one picks the starting tab, one logs in or out,
 * and one shows the rating dialog. generateItems fills the parallel items and subItems lists in
 * the same row order that onItemClick switches on, so the two must change together. The
 * starting-tab dialog saves the choice through UserDataService and calls back resetList when it
 * stops, so the row's subtitle shows the new tab. onResume hides action bar icons and ads; onPause
 * turns ads back on and resets the feed if the edition changed while the screen was open.
 */
package com.elrito.zdnet.fragments.setings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.R;
import com.elrito.zdnet.dialogs.AlertDialogListener;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.utils.TrackingHelper;

import java.util.ArrayList;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ListView;

public class SettingsFragment extends Fragment
{
    /**
     * Confirmation dialog whose OK button calls resetSocialSharing on the shared UserDataService;
     * Cancel only closes it. Nothing in this fragment's list opens it.
     */
    public static class SocialSharingDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
            builder.setMessage(getResources().getString(R.string.reset_social_sharing));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					UserDataService.getInstance().resetSocialSharing();					
				}});
            
            builder.setNegativeButton(getResources().getString(R.string.cancel), 
                    new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//do nothing;							
						}        			
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }    	
    }
    
    /**
     * Single-choice dialog of the five tab titles from getPageTitle. Each tap stores the chosen
     * title as the home page at once, and the listener itself does not dismiss the dialog.
     */
    public static class SelectStartingPage extends DialogFragment {
    	/**
    	 * Settings screen to refresh when this dialog stops. The caller sets it after show, and if
    	 * it stays null nothing is refreshed.
    	 */
    	private SettingsFragment mFrag;

    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		CharSequence[] items = new CharSequence[5];
    		// Stays -1 when the stored home page matches none of the titles, which leaves no item
    		// checked. The match compares the stored text with each localized title, so a title
    		// stored under another language checks nothing.
    		int currentInd = -1;
    		CharSequence st = UserDataService.getInstance().getSelectHomePage();
    		for(int i = 0; i < items.length; i++){
    			items[i] = getPageTitle(i, getActivity());
    			if(items[i].equals(st)){
    				currentInd = i;
    			}
    		}
    		builder.setSingleChoiceItems(items, currentInd, new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Stores the localized title rather than the index, so the value matches what
    				// the loop above compares against next time.
    				String title = (String) getPageTitle(which, getActivity());
    				UserDataService.getInstance().setSelectHomePage(title);
    			} 
    		});

    		// Create the AlertDialog object and return it
    		return builder.create();
    	}

    	@Override
    	public void onStop() {
    		// Rebuilds the list so that row 4's subtitle shows a newly picked home page.
    		if(mFrag != null){
    			mFrag.resetList();
    		}
			super.onStop();
		}

		public SettingsFragment getmFrag() {
			return mFrag;
		}

		public void setmFrag(SettingsFragment mFrag) {
			this.mFrag = mFrag;
		}    	
    };
	
	private MainActivity mActivity;
	private ArrayList<String> items;
	private ArrayList<String> subItems;
	private ListView mListView;
	private ArrayAdapter<String>adapter;
	/**
	 * Edition read when the view is created; onPause compares against it to detect a change made
	 * while this screen was open.
	 */
	private String startingLanguage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mActivity = (MainActivity) getActivity();
    	this.startingLanguage = UserDataService.getInstance().getSelectedEdition();
        View view = inflater.inflate(R.layout.activity_settings, container, false);
        mListView = (ListView) view.findViewById(R.id.settings_listview);
        generateItems();
        
        // The adapter keeps the list passed here for its count, while getView reads the items and
        // subItems fields, which generateItems replaces. This holds only as long as every rebuild
        // yields the same seven rows.
        adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_2, items){

        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View item = convertView;
        		if(item == null){
        			LayoutInflater inflater = (LayoutInflater)mActivity .getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        			item = inflater.inflate(android.R.layout. simple_list_item_2, null);
        			TextView text = (TextView) item.findViewById(android.R.id.text1);             
        			// Text size is set only on newly inflated rows; recycled rows already carry
        			// it.
        			text.setTextSize(20);
        		}

        		TextView tv1=(TextView) item.findViewById(android.R.id.text1);
                TextView tv2=(TextView) item.findViewById(android.R.id.text2);
                
                tv1.setText(items.get(position));
                tv2.setText(subItems.get(position));

        		return item;
        	}};

        	
        	mListView.setAdapter(adapter);
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        		@Override
        		public void onItemClick(AdapterView<?> parent, View view,
        				int position, long id) {
        			// Positions follow the order in which generateItems adds rows, 0 through 6.
        			switch (position) {
        			case 0://send tips
        				// The message/rfc822 type limits the chooser to mail apps; recipient and
        				// subject are filled in and the body is empty.
        				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        				emailIntent.setType("message/rfc822");
        				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.tips_sub));
        				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        				startActivity(Intent.createChooser(emailIntent, null));
        				break;
        			case 1://contact support
        				Intent email = new Intent(android.content.Intent.ACTION_SEND);
        				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "helpdesk@mail.example" });
        				email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.cc_sub));
        				email.setType("message/rfc822");
        				email.putExtra(android.content.Intent.EXTRA_TEXT, "");
        				startActivity(Intent.createChooser(email, null));
        				break;
        			case 2:
        				TrackingHelper.trackSinglePage("about");
        				mActivity.openURLInBrowser("https://www.publisher.example/company/");
        				break;
        			case 3: 
        				TrackingHelper.trackSinglePage("privacyPolicy");
        				mActivity.openURLInBrowser("https://policies.publisher.example/data");
        				break;
        			case 4: //starting page
        				SelectStartingPage sed = new SelectStartingPage();
        				sed.show(getFragmentManager());
        				// The dialog calls resetList on this fragment when it stops.
        				sed.setmFrag(SettingsFragment.this);
        				break;
        			case 5://login / logout
        				if(UserDataService.getInstance().isLogedIn()){
        					// After logout the rows are rebuilt, so row 5 switches to the login
        					// label and prompt.
        					UserDataService.getInstance().doLogout();
        					generateItems();
        					adapter.notifyDataSetChanged();
        				}
        				else
        				{
        					mActivity.showLoginDialog(new AlertDialogListener(){

    							@Override
    							public void onFinishEditDialog(DialogFragment dialog) {
    								// A finished login likewise rebuilds the rows, so row 5 shows
    								// logout with the user name.
    								generateItems();
    								adapter.notifyDataSetChanged();
    								dialog.dismiss();
    							}

								@Override
								public void onCancel(DialogFragment dialog) {
								}});
    					}
        				break;
        			case 6:
                        mActivity.showRateDialog();
    					break;
        			default:
        				break;
        			}
        		}
        	});


        	return view;
        	
    }

	/**
	 * Maps tab indexes 0 to 4 to their localized titles; any other index returns null.
	 */
	public static CharSequence getPageTitle(int position, Context c){
		String s = null;

		switch (position) {
		case 0:
			s = c.getString(R.string.popular_tab_name);		
			break;
		case 1:
			s = c.getString(R.string.latest_tab_name);
			break;
		case 2:
			s = c.getString(R.string.fav_tab_name);			
			break;
		case 3:
			s = c.getString(R.string.topics_tab_name);
			break;
		case 4:
			s = c.getString(R.string.auth_tab_name);
			break;
		default:
			break;
		}

		return s;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the action bar icons and ads while settings are shown; onPause turns ads back on.
		mActivity.showSettingsIcon(false);
		mActivity.showMessageIcon(false);
		mActivity.showWriteIcon(false);
		mActivity.showSendIcon(false);
		mActivity.toggleAds(false);
		TrackingHelper.trackSinglePage("settings");
	}

    
    /**
     * Needs onCreateView to have run first, since the adapter is created there.
     */
    public void resetList(){
		generateItems();
		adapter.notifyDataSetChanged();
	}
    
    /**
     * Builds both lists fresh in row order, one title and one subtitle per row, so index i of each
     * describes the same row. Rows without a subtitle get an empty string; row 4 shows the stored
     * home page and row 5 depends on login state.
     */
    private void generateItems(){
		items = new ArrayList<String>(9);
		subItems = new ArrayList<String>(9);
		Resources res = getResources();
		for(int i = 0; i < 7; i++){
			switch (i) {
			case 0:
				items.add(res.getString(R.string.settings_tipus));
				subItems.add("");
				break;
			case 1:
				items.add(res.getString(R.string.settings_cs));
				subItems.add("");
				break;
			case 2:
				items.add(res.getString(R.string.settings_about));
				subItems.add("");
				break;
			case 3:
				items.add(res.getString(R.string.settings_pp));
				subItems.add("");
				break;
			case 4:
				items.add(res.getString(R.string.settings_apphp));
				subItems.add(UserDataService.getInstance().getSelectHomePage());
				break;
			case 5:
				if(UserDataService.getInstance().isLogedIn()){
					items.add(res.getString(R.string.settings_logout));
					subItems.add(UserDataService.getInstance().getUsr());
				}else{
					items.add(res.getString(R.string.settings_login));
					subItems.add(res.getString(R.string.settings_loginText));
				}
				break;
				
			case 6:
				items.add(res.getString(R.string.settings_rate));
				subItems.add(res.getString(R.string.settings_rateText));
				break;
			}
		}
	}

    
	@Override
	public void onPause() {
	    // A changed edition makes the activity reset its feed when leaving settings.
	    if(!UserDataService.getInstance().getSelectedEdition().equals(startingLanguage)){
	    	mActivity.resetFeedForChange();
	    }
		mActivity.toggleAds(true);
		super.onPause();
	}

	

	
    
}
