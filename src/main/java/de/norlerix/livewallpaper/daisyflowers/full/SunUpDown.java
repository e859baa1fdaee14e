/*
 * Moves a full-screen shade through eight color and alpha stages, from clear white (day) to dark
 * blue (night), one segment at a time through the ShadeChangeObject superclass. In continuous mode
 * the stages run back and forth without end. In time-set mode a Handler runnable fires at the
 * daily sunset and sunrise times. If the light alarm is on, sunrise comes from an AlarmManager
 * broadcast instead, and that broadcast also opens TransparentLightAlarmActivity. The triggers and
 * the segment callback share mStep, mSunDirection and mNextIsSunrise, and each trigger schedules
 * the next one.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements a moving sun up and down on top of the screen<br>
 * 
 * 
 */
public class SunUpDown extends ShadeChangeObject
{
	public static final int SUNSET_TIMESET=0;
	public static final int SUNSET_CONTINUOUS=1;
	public static final int SUNSET_OFF=2;
	private static final long millis24h=1000*60*60*24;
	static final String SUNUP_ACTION="de.norlerix.livewallpaper.springflowers.SUNUP_ACTION";
	public  boolean mAlarmClockNext=false;
	/**
	 * Static. The sunrise broadcast sets it and nothing here clears it, so once it is set,
	 * updateSun stops snapping the sun while the alarm clock is on.
	 */
	protected static boolean mAlarmRunning=false;
	
	private final int lightYellow=Color.rgb(255, 255, 170);
	private final int orange=Color.rgb(255, 200, 100);
	private final int verydarkblue=Color.rgb(10, 10, 40);
	private final int lastred=Color.rgb(230, 60, 10);
	private final int blacklastred=Color.rgb(80, 20, 10);
	private int mSunsetLengthMillis=-1;
	private int mSunsetType=-1;
	private int mSunriseTime=-1;
	private int mSunsetTime=-1;
	
	//+1 sunriseColores first, -1 sunsetColors first
	private int mSunDirection=1;
	/**
	 * Index into mColors and mAlphas of the stage the shade last reached, from 0 (day) to 7
	 * (night).
	 */
	private int mStep=0;
	private final BroadcastReceiver doSunriseAlarm=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mAlarmRunning=true;
			setFixedSun(false);
			mNextIsSunrise=true;
			
			Intent alarmAlert=new Intent(mContext,TransparentLightAlarmActivity.class);
			alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			
			mContext.startActivity(alarmAlert);
			startShadeChange();
			setFixedSunriseSunsetTriggers(mSunriseTime,mSunsetTime);
		}		
	};
	
	private final Runnable mDoSunriseSunset=new Runnable()
	{
		@Override
		public void run()
		{
			// Direction -1 steps down toward the day colors and +1 steps up toward night.
			if(mNextIsSunrise){
				mSunDirection=-1;
			}else{
				mSunDirection=1;
				mDisplayDefault=true;
			}
			startShadeChange();
			setFixedSunriseSunsetTriggers(mSunriseTime,mSunsetTime);
		}	
	};

	private final Handler mHandler;
	private final AlarmManager mAlarmManager;
	private final Context mContext;
	private boolean mNextIsSunrise=true;
	private PendingIntent mPendingIntent=null;
	private boolean mSunAlarmClock=true;
	
	/**
	 * @param gl
	 * @param texture
	 */
	
	
	public SunUpDown(GL10 gl, Texture texture, Handler handler,AlarmManager alarmManager,Context context)
	{
		super(gl,texture);
		mHandler=handler;
		mAlarmManager=alarmManager;
		mContext=context;
	}
	
	public void doShadeChange(int sunsetType,int sunsetLengthMillis,int sunriseTime,int sunsetTime,boolean lightAlarmEnabled){
		boolean doStart=false;
		mSunsetLengthMillis=sunsetLengthMillis;
		mSunriseTime=sunriseTime;
		mSunsetTime=sunsetTime;
		mSunAlarmClock=lightAlarmEnabled;
		// Only a switch into continuous mode starts the cycle, so calling again with continuous
		// mode leaves a running cycle alone.
		if(sunsetType==SUNSET_CONTINUOUS && mSunsetType!=SUNSET_CONTINUOUS)
			doStart=true;
		if(sunsetType==SUNSET_TIMESET){
			setFixedSunriseSunsetTriggers(sunriseTime,sunsetTime);
			// On entering time-set mode, the shade jumps to day if the next event is a sunset and
			// to night if it is a sunrise.
			if(mSunsetType!=SUNSET_TIMESET)
				setFixedSun(!mNextIsSunrise);
		}else if(mSunsetType==SUNSET_TIMESET){
			removeAlarms();
		}
		if(sunsetType==SUNSET_OFF)
			setFixedSun(true);
		mSunsetType=sunsetType;
		if(doStart)
			startShadeChange();
	}
	
	/**
	 * removes any current sun rise and set trigger and applies new ones
	 * 
	 * @param sunriseTime
	 * @param sunsetTime
	 */
	private void setFixedSunriseSunsetTriggers(int sunriseTime,int sunsetTime){
		// Clears earlier runnables, the alarm and the receiver first, so repeated calls never
		// stack triggers.
		removeAlarms();
		int millisTillSunrise=calcMillisTill(sunriseTime);
		int millisTillSunset=calcMillisTill(sunsetTime);
		
		// The sooner event sets the phase. At 22:00 with sunrise at 06:00 and sunset at 20:00,
		// sunrise is 8 h away and sunset 22 h away, so sunrise is next.
		if(millisTillSunrise<millisTillSunset)
			mNextIsSunrise=true;
		else
			mNextIsSunrise=false;
		mAlarmClockNext=false;
		if(mSunAlarmClock){
			IntentFilter intentFilter=new IntentFilter(SUNUP_ACTION);
			mContext.registerReceiver(doSunriseAlarm,intentFilter);
			mReceiverRegistered=true;
			Intent intent=new Intent(SUNUP_ACTION);
			mPendingIntent=PendingIntent.getBroadcast(mContext, 234324243,intent, 0);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+millisTillSunrise,mPendingIntent);
			if(mNextIsSunrise)
				mAlarmClockNext=true;
		}else{
			mHandler.postDelayed(mDoSunriseSunset,millisTillSunrise);
		}
		// Sunset always goes through the Handler, whose delay counts uptime and so does not
		// advance while the device sleeps.
		mHandler.postDelayed(mDoSunriseSunset,millisTillSunset);
	}
	
	/**
	 * calculate the time in millis to go until the given daytime will happen the next time (in the future) 
	 * @param targettime target time in format milliseconds since midnight 
	 * @return milliseconds to go
	 */
	private int calcMillisTill(int targettime){
		Calendar alarmCal=Calendar.getInstance();
		// Splits milliseconds since midnight into fields: 23,415,500 gives 6 h, 30 min, 15 s and
		// 500 ms, which is 06:30:15.500 today.
		int hours=targettime/(1000*60*60);
		int minutes=(targettime-hours*1000*60*60)/(1000*60);
		int seconds=(targettime-hours*1000*60*60-minutes*60*1000)/1000;
		int millis=(targettime-hours*1000*60*60-minutes*60*1000-seconds*1000);
		alarmCal.set(Calendar.HOUR_OF_DAY,hours);
		alarmCal.set(Calendar.MINUTE,minutes);
		alarmCal.set(Calendar.SECOND,seconds);
		alarmCal.set(Calendar.MILLISECOND,millis);
		Calendar c=Calendar.getInstance();
		//if target time is in the past, move alarm time by a day till now < alarm time
		int millisToGo;
		// Adds a day while the target is still behind now. A target equal to now returns 0, and
		// the result stays under 86,400,000 ms, so it fits in an int.
		while(true){
			millisToGo=(int)(alarmCal.getTimeInMillis()-c.getTimeInMillis());
			if(millisToGo>=0)
				break;
			alarmCal.set(Calendar.DAY_OF_YEAR, alarmCal.get(Calendar.DAY_OF_YEAR)+1);
		}
		return millisToGo;
	}
	
	/**
	 * set the sun either to day or to night state, will immediately change sun image
	 * @param isSunrise
	 */
	private void setFixedSun(boolean isSunrise){
		mChangeStart=-1;
		// Day sets step 0 with direction +1, so the next segment darkens; night sets step 7 with
		// direction -1.
		if(isSunrise){
			//sunrise, display normal morning sun
			mLastAlpha=mAlphas[0];
			mLastCol=mColors[0];
			mDisplayDefault=false;
			mStep=0;
			mSunDirection=1;
		}else{
			//sunset, display normal night color
			mLastAlpha=mAlphas[mAlphas.length-1];
			mLastCol=mColors[mColors.length-1];
			mDisplayDefault=true;
			mStep=mColors.length-1;
			mSunDirection=-1;
		}
	}

	
	/**
	 * One duration for each segment between neighbouring stages, so the array must stay one
	 * shorter than mColors. The values add up to mTimeIntervalsSum, which is scaled to the
	 * configured sunset length.
	 */
	private final int[] mTimeIntervals=new int[]
	{ 10000
	, 2500
	, 5000
	, 12500
	, 7500
	, 15000
	, 10000
	};
	  
	// sum of mTimeIntervals
	private final int mTimeIntervalsSum=62500;

	private final int[] mColors = new int[]
	{ Color.WHITE
	, Color.WHITE
	, lightYellow
	, orange
	, lastred
	, blacklastred
	, verydarkblue
	, verydarkblue
	};

	/**
	 * Runs in parallel with mColors; the alpha rises from 0 (no shade) to 189 out of 255.
	 */
	private final int[] mAlphas = new int[]
	{ 0
	, 0
	, 47
	, 95
	, 127
	, 158
	, 189
	, 189
	};

	@Override
	public void onShadeChangeComplete()
	{
		if(mSunsetType!=SUNSET_OFF){
			int downOffset = 1;
			// At either end the direction flips. Continuous mode heads straight back, while other
			// modes stop here until the next trigger.
			if (mStep + mSunDirection >= mColors.length || mStep + mSunDirection < 0)
			{
				// change direction
				mSunDirection *= -1;
				if (mSunsetType != SUNSET_CONTINUOUS)
					return;
			}
			int colorFrom = mColors[mStep];
			int colorTo = mColors[mStep + mSunDirection];
			int alphaFrom = mAlphas[mStep];
			int alphaTo = mAlphas[mStep + mSunDirection];
			//calculate proportional time span
			int timeInterval = (int) (mTimeIntervals[mStep - (mSunDirection > 0 ? 0 : downOffset)] * (mSunsetLengthMillis / (float) mTimeIntervalsSum));
			startShadeChange(timeInterval, colorFrom, colorTo, alphaFrom, alphaTo);
			mStep += mSunDirection;
		}
	}
	
	public void updateSun(){
		if(mSunsetType==SUNSET_TIMESET){
			setFixedSunriseSunsetTriggers(mSunriseTime,mSunsetTime);
			// With the light alarm off, the shade always snaps to the current phase. With it on,
			// it snaps only while mAlarmRunning is unset and either no alarm-clock sunrise is
			// pending or sunrise is next.
			if(!mSunAlarmClock||(!mAlarmClockNext||mNextIsSunrise)&&!mAlarmRunning)
				setFixedSun(!mNextIsSunrise);
		}
	}
	
	public void release(){
		removeAlarms();
	}
	
	private void removeAlarms(){
		mHandler.removeCallbacks(mDoSunriseSunset);
		if(mPendingIntent!=null)
			mAlarmManager.cancel(mPendingIntent);
		// Unregisters only when registered, because Context.unregisterReceiver throws for a
		// receiver that is not registered.
		if(mReceiverRegistered){
			mContext.unregisterReceiver(doSunriseAlarm);
			mReceiverRegistered=false;
		}
		mAlarmClockNext=false;
	}
	
	private boolean mReceiverRegistered=false;

	public void removeNonAlarmUpdateSun(){
		// Removes only the Handler triggers; any AlarmManager sunrise and its receiver stay in
		// place.
		mHandler.removeCallbacks(mDoSunriseSunset);
	}
}
