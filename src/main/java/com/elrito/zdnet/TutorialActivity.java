/*
 * Runs the first-launch flow: when the "kFirst" flag in shared preferences is set, it forwards
 * straight to MainActivity. Otherwise it fixes the edition to "en" and chains two
 * SelectItemsActivity screens through request codes, topics as 0 and authors as 1. When the
 * authors screen returns, it stores the flag and opens MainActivity, so later launches skip the
 * tutorial.
 */
package com.elrito.zdnet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.utils.TrackingHelper;
import com.comscore.Analytics;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;

public class TutorialActivity extends Activity{
    private RadioGroup radioGroup;
    private Button continueButton;

    /**
     * True while "kFirst" is absent or false; it becomes true only after the authors step returns.
     */
    public boolean needToShowTutorial() {
        SharedPreferences prefs = getSharedPreferences("zdnet_sharedprefs", Context.MODE_PRIVATE);
        return !prefs.getBoolean("kFirst", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Service start and tracking setup run before the check, so both the skip path and the
        // tutorial path get them.
        UserDataService.getInstance().startService();

        TrackingHelper.configureAppMeasurement(this);

        //Check if we need to show the Tutorial
        if(!needToShowTutorial()){
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            // Returning stops the layout and selector launch from running on an activity that is
            // already finishing.
            return;
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_background));
        actionBar.setIcon(R.drawable.ic_logo);
        actionBar.setDisplayShowTitleEnabled(false);

        //Inflate the view
        setContentView(R.layout.fragment_initialsetup);

        UserDataService.getInstance().setSelectedEdition("en");

        Intent i = new Intent(this, SelectItemsActivity.class);
        // NO_HISTORY keeps the selector out of the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("item_list_type", "topic_sel");
        i.putExtra("isTutorial", true);
        // Request code 0 marks the topics step, and onActivityResult chains on it. A recreated
        // activity (saved state) already has its selector open.
        if (savedInstanceState == null) startActivityForResult(i, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking start and stop are paired across onResume and onPause so foreground time
        // matches visibility.
        TrackingHelper.startActivity(this);
        Analytics.notifyEnterForeground();

    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.stopActivity();
        Analytics.notifyExitForeground();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; resultCode and data are ignored, so leaving a selector
        // by back or Continue advances the flow in the same way.
        switch (requestCode) {
            case 0:
                //Recieved back from Topics selection view
                // - Call the authors selection view before continuing
                Intent ia = new Intent(this, SelectItemsActivity.class);
                ia.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ia.putExtra("item_list_type", "authors_sel");
                ia.putExtra("isTutorial", true);
                startActivityForResult(ia, 1);
                break;
            case 1:
                //Recieved back from Authors selection view
                // - start the main App
                SharedPreferences prefs = getSharedPreferences("zdnet_sharedprefs", Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before this activity finishes
                // and MainActivity starts.
                prefs.edit().putBoolean("kFirst", true).commit();

                finish();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

}
