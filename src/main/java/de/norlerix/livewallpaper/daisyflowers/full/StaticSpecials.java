/*
 * Holds app-wide constants: the preference namespace and file names, the settings XML resource,
 * sizes and timings for the egg and rabbit objects, defaults for optional effects, and the
 * background image size. createProductInfoPreferenceContents returns an empty vertical layout for
 * a preference screen to hold.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class StaticSpecials
{
	public static final String TAG="de.norlerix.livewallpapers.daisyflowers";
	public static final String PREFERENCE_NS="de.norlerix.livewallpaper.daisyflowers.full";
	public static final String FULL_SETTINGS="de.norlerix.livewallpapers.daisyflowers.full.settings";
	public static final String FREE_SETTINGS="de.norlerix.livewallpapers.daisyflowers.free.settings";
	public static final String FULL_RATER_SETTINGS="de.norlerix.livewallpapers.daisyflowers.full.apprater";
	public static final String FREE_RATER_SETTINGS="de.norlerix.livewallpapers.daisyflowers.free.apprater";
	public static final int PREFERENCES_XML=R.xml.mountainsummer_settings;
	
	public static final float EGGSIZE=0.15f;
	public static final int RABBITTIME=50000;
	public static final float RABBITSIZE=0.225f;
	public static final int RABBITMOVES=18;
	
	public static final float ANIMAL_MIN_Y=0.85f;
	public static final float ANIMAL_RANGE_Y=0.2f;
	
	public static final boolean rabbitEnabledDefault=false;
	/**
	 * Not final, unlike the rabbit default, so other code can change it while the app runs.
	 */
	public static boolean fallingEnabledDefault=false;
	
	protected static final boolean doZSortingRabbit=false;
	
	public static final int OBJECT_RAIN_ALPHA=127;
	
	static final int BACKGROUND_IMG_ID=R.drawable.background;
	/**
	 * The part of the image in use is 1584 by 1024, a width-to-height ratio of about 1.55, and it
	 * takes the full 1024 height.
	 */
	static final int BACKGROUND_ORG_FULL_HEIGHT=1024; //full image height
	static final int BACKGROUND_ORG_USE_HEIGHT=1024;
	static final int BACKGROUND_ORG_USE_WIDTH=1584;
	
	public static View createProductInfoPreferenceContents(Context context){
		LinearLayout result=new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);
		return result;
	}
}
