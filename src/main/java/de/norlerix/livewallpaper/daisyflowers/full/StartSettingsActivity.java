/*
 * Shows a start screen with a welcome text and an image, then sends the user to the system live
 * wallpaper chooser and keeps a hint toast on screen while the chooser is open. setWallpaper
 * starts the chooser for a result. onActivityResult closes this screen when the chooser returns,
 * unless the launch had failed, which mDoNotStop records. When the welcome setting is off,
 * onCreate goes straight to the chooser.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StartSettingsActivity extends Activity
{
	private static final int REQUEST_CODE=1;
	
	/**
	 * Set when the chooser could not be launched, so the next result with this request code leaves
	 * the activity open and clears the flag instead of finishing.
	 */
	private boolean mDoNotStop=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(this);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout buttonsLayout=(LinearLayout)inflater.inflate(R.layout.start_settings,null);
		View imageLayout=inflater.inflate(R.layout.centered_image,null);
		buttonsLayout.addView(imageLayout);
		
		TextView welcome=new TextView(this);
		welcome.setText(R.string.welcome);
		welcome.setTextColor(Color.WHITE);
		welcome.setTextSize(28f);
		welcome.setPadding(14, 9, 9, 0);
		// Index 0 places the welcome text above the inflated buttons and the image.
		buttonsLayout.addView(welcome,0);
		setContentView(buttonsLayout);
		if(!DroidTecLiveWallpaperSettings.mShowWelcome) {
			// Passing null works because setWallpaper never reads its View argument.
			setWallpaper((View)null);
		}
	}
	public void setWallpaper(View v) {
		try
		{
			String toastShow=String.format(getResources().getString(R.string.wallpaper_choose),getResources().getString(R.string.app_name));
			final Toast toast=Toast.makeText(this,toastShow,Toast.LENGTH_LONG);
			toast.show();
			// Shows the toast again on each one-second tick for 9 s and once more at the end, so
			// the hint stays visible while the chooser is open.
			final CountDownTimer countDownTimer=new CountDownTimer(9000,1000){
				@Override
				public void onFinish()
				{
					toast.show();
				}
				
				@Override
				public void onTick(long millisUntilFinished)
				{
					toast.show();
				}
			};
			countDownTimer.start();
			try
			{
				Intent intent=new Intent();
		    	intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		    	startActivityForResult(intent,REQUEST_CODE);
			}
			catch(Exception e)
			{
				// Stops the repeating hint and shows the failure notice in its place; the activity
				// stays open.
				mDoNotStop=true;
				Toast failed=Toast.makeText(this,R.string.live_wallpaper_feature_no,Toast.LENGTH_LONG);
				countDownTimer.cancel();
				toast.cancel();
				failed.show();
			}
		}
		catch (Exception e)
		{
			// Any failure while building or showing the hint closes this screen.
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		if(requestCode==REQUEST_CODE)
		{
			if(!mDoNotStop) 
			{
				finish();
			}
			else
			{
				mDoNotStop=false;
			}
		}
	}
	public void showPreferences(View v)
	{
		Intent i=new Intent(this,DroidTecLiveWallpaperSettings.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
}
