/*
 * Counts app launches in private shared preferences and, once enough launches and days have
 * passed, opens a see-through activity that asks the user to rate the app. appLaunched is the
 * entry point: it caches resource strings and the preferences in static fields, updates the
 * counters and starts this activity in a new task. onCreate reloads the strings it needs and
 * builds the dialog. Each of the dialog's three buttons writes back to the same preference keys:
 * dontshowagain stops all further counting, while remind-later rewinds the counters so the prompt
 * comes back later.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {
    private static final int DAYS_UNTIL_PROMPT = 5;
    private static final int LAUNCHES_UNTIL_PROMPT = 4;
    private static final int LAUNCHES_UNTIL_FURTHER_PROMPT = 3;
    private static final int HOURS_UNTIL_FURTHER_PROMPT = 70;

    private static final String RATER_PREFS_NAME = StaticSpecials.FULL_RATER_SETTINGS;
  	
	/**
	 * Static fields are shared between the static appLaunched call and the activity instance,
	 * which reads them when it builds the dialog.
	 */
	private static String mAppTitle = "";
	private static String mAppTitleFull = "";
    private static String mAppId = "";
    private static String mFullId = "";
	private static String mRate = "";
	private static String mHelp = "";
	private static String mFullVersion = "";
	private static SharedPreferences mPrefs = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty layout gives the activity content; the visible UI is the dialog shown on top of
        // it.
        setContentView(new LinearLayout(this));
        try {
			// FLAG_SHOW_WALLPAPER lets the wallpaper show through behind the activity window.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			mPrefs = getSharedPreferences(RATER_PREFS_NAME, MODE_PRIVATE);
			// Read again here: an activity recreated in a new process has not run appLaunched.
			mAppTitle = getResources().getString(R.string.app_name);
			mAppId = getResources().getString(R.string.daisyflowers_full_package_name);
			mRate = getResources().getString(R.string.rate);
			mHelp = getResources().getString(R.string.help);
	    	showRateDialog();
        } catch (Exception ex) {
        	Log.e(StaticSpecials.TAG, "RateDialogActivity failed.", ex);
		}
    }
    
    /**
     * Call on each app launch. Once dontshowagain is true nothing is counted or shown. Any
     * exception is logged and swallowed, so a failure here does not reach the caller.
     */
    public static void appLaunched(Context mContext) {
       	try {
	      	mAppTitle = mContext.getResources().getString(R.string.app_name);
	      	mAppTitleFull = mContext.getResources().getString(R.string.app_name_full);
	          mAppId = mContext.getResources().getString(R.string.daisyflowers_full_package_name);
	          mFullId = mContext.getResources().getString(R.string.mountainsummer_free_package_name);
	      	mRate = mContext.getResources().getString(R.string.rate);
	      	mHelp = mContext.getResources().getString(R.string.help);
	      	mFullVersion = mContext.getResources().getString(R.string.rate_fullversion);
        	mPrefs = mContext.getSharedPreferences(RATER_PREFS_NAME, Context.MODE_PRIVATE);
	        if (!mPrefs.getBoolean("dontshowagain", false)) {
	        	SharedPreferences.Editor editor = mPrefs.edit();
	        	
	        	// Increment launch counter
	        	long launch_count = mPrefs.getLong("launch_count", 0) + 1;
	        	// The new count is stored whether or not a prompt fires; the commit at the end
	        	// writes it together with the first-launch date.
	        	editor.putLong("launch_count", launch_count);
	        	
	            // Get date of first launch
	            Long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);
	            // Zero is the unset default, so the first call records the current time as the
	            // first launch.
	            if (date_firstLaunch == 0) {
	            	date_firstLaunch = System.currentTimeMillis();
	                editor.putLong("date_firstlaunch", date_firstLaunch);
	            }
	            
	            // Wait at least n days before opening
	            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	            	// Both conditions must hold: for example a 4th launch on day 2 does not
	            	// prompt. Five days is 432,000,000 ms, which fits in an int.
	            	if (System.currentTimeMillis() >= date_firstLaunch + 
	            			(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
			            Intent rateDialog = new Intent(mContext, RateDialogActivity.class);
		                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
		                // context that is not itself an activity.
		                rateDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
		                				| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			            mContext.startActivity(rateDialog);
	            	}
	            }
	            
	            // The count keeps growing past the threshold, so every later launch prompts again
	            // until a button resets it or sets dontshowagain.
	            editor.commit();
	        }
       	} catch (Exception ex) {
       		Log.e(StaticSpecials.TAG, "RateDialog failed.", ex);
       	}
    }
    
    private void showRateDialog() {
    	// Both overrides finish the hosting activity, so leaving the dialog by back press or by
    	// any dismissal also closes the otherwise empty activity.
    	final Dialog dialog = new Dialog(this) {
    		
             @Override
             public void onBackPressed() {
            	 super.onBackPressed();
            	 RateDialogActivity.this.finish();
             } 
             @Override
             protected void onStop () {
            	 super.onStop();
            	 RateDialogActivity.this.finish();
             }
    	};
    	// One editor is shared by all three click handlers; each handler commits its own changes.
    	final SharedPreferences.Editor editor = mPrefs.edit();
        dialog.setTitle(mHelp + " " + mAppTitle);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(0xAF003F6F);
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.rate_question_pre) 
        		+ " " + mAppTitle 
        		+ getResources().getString(R.string.rate_question_post));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        Button b1 = new Button(this);
        b1.setText(mRate + " " + mAppTitle);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The market: scheme opens the store page for mAppId, and FLAG_ACTIVITY_NO_HISTORY
            	// keeps that page from staying on the back stack.
            	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppId));
            	marketIntent.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY
            			| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            	RateDialogActivity.this.startActivity(marketIntent);
                if (editor != null) {
                    // Rating counts as a permanent answer, so appLaunched stops counting from now
                    // on.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                RateDialogActivity.this.finish();
                dialog.dismiss();
            }
        });
        ll.addView(b1);
        Button b2 = new Button(this);
        b2.setText(getResources().getString(R.string.remind_later));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The count goes back to 0, so the launch threshold has to be reached again before
            	// the next prompt.
            	long launch_count = mPrefs.getLong("launch_count", 0);
            	if (launch_count >= 1) {
            		launch_count = 0;
            	}
            	editor.putLong("launch_count", launch_count);
            	Long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);
            	// The date is only rewritten when one is set, because 0 would be read as unset and
            	// replaced by the current time.
            	if (date_firstLaunch > 0) {
            		// The first launch is backdated so that first launch plus five days equals now
            		// plus 70 hours: from now T it stores T + 252,000,000 - 432,000,000 ms, and
            		// the day check in appLaunched passes again 70 hours after T.
            		date_firstLaunch = System.currentTimeMillis() + 
            				(HOURS_UNTIL_FURTHER_PROMPT * 60 * 60 * 1000) - 
            				(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000);
            		editor.putLong("date_firstlaunch", date_firstLaunch);
            	}
                editor.commit();
                RateDialogActivity.this.finish();
                dialog.dismiss();
            }
        });
        ll.addView(b2);
        Button b3 = new Button(this);
        b3.setText(getResources().getString(R.string.no_thanks));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    // This is the same permanent opt-out as rating, but without opening the store.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                RateDialogActivity.this.finish();
                dialog.dismiss();
            }
        });
        ll.addView(b3);
        dialog.setContentView(ll);        
        dialog.show();        
    }
}
