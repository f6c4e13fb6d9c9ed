package com.ixvoria.survey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixvoria.build.BuildConfig;
import com.ixvoria.goodjob.Pool;
import com.ixvoria.goodjob.calendar.TimeCursor;
import com.ixvoria.zime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyService extends Service
{
	private static final String PREFS_LAST_CONFIG_CHECK				= "Survey_Last_Config_Check";
	private static final String PREFS_SURVEY_DONE_PREFIX			= "SurveyDone_";
	private static final String PREFS_NOTIFICATION_CANCELCOUNT_PREFIX = "SurveyNotifCancel_";
	private static final String PREFS_LAST_LAUNCH_DATE				= "Survey_Last_Launch_Date";
	private static final String PREFS_WEEK_LAUNCHES					= "Survey_Week_Launches";

	private static final String LOCAL_DIR_NAME						= "/zenday/";
	private static final String LOCAL_FILE_NAME						= "apptentive.json";
	private static final String REMOTE_CONFIG_URL					= "http://config-host.example/survey/survey_config.json";
	// Setting naming where the config is fetched from (this machine by default); REMOTE_CONFIG_URL is not fetched
	static final String PREFS_CONFIG_URL							= "Survey_Config_Url";

	private static final long	CHECK_REMOTE_CONFIG_FILE_RATE		= TimeCursor.MILLISECONDS_PER_HOUR * 6L;
	private static final long	CHECK_NOTIFICATION_DISPLAY			= TimeCursor.MILLISECONDS_PER_HOUR * 24L;

	// Used only if BuildConfig.DEBUG is turned on
	private static final long	CHECK_REMOTE_CONFIG_FILE_RATE_DEBUG	= TimeCursor.MILLISECONDS_PER_HOUR * 1L;
	private static final long	CHECK_NOTIFICATION_DISPLAY_DEBUG	= TimeCursor.MILLISECONDS_PER_MINUTE * 1L;

	// Indexes in the returned int[] of computeStatistics();
	private static final int	INACTIVE_RESULT_INDEX				= 0;
	private static final int	LAUNCH7DAYS_INDEX					= 1;

	private Thread					mCheckThread						= null;

	private SurveyBroadcastReceiver mSurveyBroadcastReceiver;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Registering for ACTION_SCREEN_ON is not performed from the broadcast receiver
		// registered in AndroidManifest.xml because it won't work.
		// See Android documentation.
		if (BuildConfig.DEBUG)
		{
			final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

			mSurveyBroadcastReceiver = new SurveyBroadcastReceiver();
			this.registerReceiver(mSurveyBroadcastReceiver, theFilter);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Wake up the service to perform checks
		startSurveyService();

		return Service.START_NOT_STICKY;
	}

	private void startSurveyService()
	{
		if (mCheckThread == null)
		{
			final Handler handler = new Handler();
			long refreshRate;

			if (BuildConfig.DEBUG)
			{
				refreshRate = CHECK_NOTIFICATION_DISPLAY_DEBUG;
			}
			else
			{
				refreshRate = CHECK_NOTIFICATION_DISPLAY;
			}

			mCheckThread = new Thread()
			{
				@Override
				public void run()
				{
					checkAll(handler);

					handler.postDelayed(new Runnable() {
						public void run()
						{
							mCheckThread = null;
							startSurveyService();
						}
					}, refreshRate);
				}
			};
			mCheckThread.setName("SurveyService.checkAll");
			mCheckThread.start();
		}
	}

	private void checkAll(Handler mainThreadHandler)
	{
		// Step 1 : update the remote config file, if necessary
		if (shouldGetRemoteConfig())
		{
			getRemoteConfig();
		}

		// Step 2 : compute the user statistics which can be used when evaluating the surveys conditions
		int theStats[] = new int[2];
		SurveyService.computeStatistics(this, theStats);

		// Step 3 : read the local config file to obtain the survey that will be potentially displayed
		JSONObject theLocalConfig = SurveyService.readLocalConfig();
		if (theLocalConfig != null)
		{
			// Get ALL surveys stored in the config
			final Vector<SurveyConfig> theSurveys1 = SurveyConfig.getSurveys(theLocalConfig);

			// Exclude the ones that have conditions which are not fulfilled or that have been answered already
			// And sort them taking the priority into account
			final SurveyConfig theMatchedSurvey = SurveyService.getBestSurvey(this, theSurveys1, theStats, true);

			// Step 4 : notify the user that a survey is available for him, if a valid survey has been found
			if (theMatchedSurvey != null)
			{
				sendNotification(theMatchedSurvey, mainThreadHandler);
			}
		}
	}

	private static SurveyConfig getBestSurvey(Context context, Vector<SurveyConfig> surveys1, int[] stats,
			boolean excludeNotFullfilledConditions)
	{
		SurveyConfig theMatchedSurv = null;
		if (surveys1 != null)
		{
			final int theInactivity = stats[SurveyService.INACTIVE_RESULT_INDEX];
			final int l7days = stats[SurveyService.LAUNCH7DAYS_INDEX];
			int theVersionCode = 0;
			try
			{
				theVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}

			for (int i = 0; i < surveys1.size(); i++)
			{
				final SurveyConfig theSurvey = surveys1.get(i);
				if (SurveyService.isSurveyAnswered(context, theSurvey.getId())
						|| !theSurvey.isValid()
						|| excludeNotFullfilledConditions
						&& !theSurvey.matchConditions(theInactivity, l7days, theVersionCode))
				{
					surveys1.remove(i); // If the survey matches at least one exclude condition, we don't use it
					--i;
				}
			}

			if (surveys1.size() > 0)
			{
				sortSurveysByPriority(surveys1);
				theMatchedSurv = surveys1.firstElement();
			}
		}

		return theMatchedSurv;
	}

	private boolean shouldGetRemoteConfig()
	{
		boolean theRetValue = false;

		// First of all we should read the timestamp of the last config file check stored in the shared preferences
		long theCurrTimeStamp = (new GregorianCalendar()).getTimeInMillis();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long theLastCheckTimeStamp = prefs.getLong(SurveyService.PREFS_LAST_CONFIG_CHECK, 0L);

		// The update of the config file is triggered when it was never checked, when the current time
		// is before the last check time (the user's clock has been changed), or when the last check
		// is older than the check rate.
		if (BuildConfig.DEBUG)
		{
			if (theLastCheckTimeStamp == 0L || theLastCheckTimeStamp > theCurrTimeStamp ||
					theCurrTimeStamp > theLastCheckTimeStamp + SurveyService.CHECK_REMOTE_CONFIG_FILE_RATE_DEBUG)
			{
				theRetValue = true;
			}
		}
		else
		{
			if (theLastCheckTimeStamp == 0L || theLastCheckTimeStamp > theCurrTimeStamp ||
					theCurrTimeStamp > theLastCheckTimeStamp + SurveyService.CHECK_REMOTE_CONFIG_FILE_RATE)
			{
				theRetValue = true;
			}
		}
		return theRetValue;
	}

	private static JSONObject readLocalConfig()
	{
		final File sdcardPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + LOCAL_DIR_NAME);
		sdcardPath.mkdirs();
		final File localConfigFile = new File(sdcardPath, LOCAL_FILE_NAME);

		// Read the file that has been downloaded previously and return it as a json object
		try
		{
			FileInputStream fis = new FileInputStream(localConfigFile);
			Scanner s = new Scanner(fis);
			s.useDelimiter("\\A");

			if (s.hasNext())
			{
				final String theFileString = s.next();
				final JSONObject theConfigJsonObject = new JSONObject(theFileString);
				s.close();
				return theConfigJsonObject;
			}
			else
			{
				s.close();
				return null;
			}
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	private void getRemoteConfig()
	{
		try
		{
			String theUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFS_CONFIG_URL, getString(R.string.survey_config_url));
			URL url = new URL(theUrl);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDoInput(true);
			c.setInstanceFollowRedirects(false);
			c.setRequestProperty("charset", "utf-8");
			c.setUseCaches(false);
			c.connect();

			InputStream is = c.getInputStream();

			final File sdcardPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ LOCAL_DIR_NAME);
			sdcardPath.mkdirs();
			final File apptentiveFile = new File(sdcardPath, LOCAL_FILE_NAME);
			FileOutputStream fos = new FileOutputStream(apptentiveFile);

			int len1 = 0;
			byte[] buffer = new byte[1024];
			while ((len1 = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, len1);
			}
			fos.close();
			c.disconnect();

			// Now we store the current time into the shared preferences
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = prefs.edit();
			long theCurrTimeStamp = (new GregorianCalendar()).getTimeInMillis();
			editor.putLong(SurveyService.PREFS_LAST_CONFIG_CHECK, theCurrTimeStamp);
			editor.commit();
		}
		catch (Exception e)
		{
		}
	}

	private static void computeStatistics(Context context, int[] result)
	{
		int theInactivity = 0;
		int theLaunch7days = 0;

		final long theCurrTimeStamp = new GregorianCalendar().getTimeInMillis();
		final int[] theDaysLaunchPerDay =
		{ 0, 0, 0, 0, 0, 0, 0 };

		final TimeCursor cursorNow = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursorNow.copyFrom(theCurrTimeStamp);
		final int theCurrDayId = cursorNow.getDayId();

		final SharedPreferences theSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String theDaysLaunchPerDayInfos = theSharedPrefs.getString(PREFS_WEEK_LAUNCHES, "0,0,0,0,0,0,0");
		final String[] theDaysLaunchPerDayInfos2 = theDaysLaunchPerDayInfos.split(",");
		final long theLastLaunchDate = theSharedPrefs.getLong(PREFS_LAST_LAUNCH_DATE, 0L);

		if (theLastLaunchDate == 0L)
		{
			// Never launched
			theInactivity = 0;
			theLaunch7days = 0;
		}
		else
		{
			final TimeCursor cursorLast = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursorLast.copyFrom(theLastLaunchDate);
			final int theLastLaunchDayId = cursorLast.getDayId();

			// Compute the number of inactive days
			theInactivity = theCurrDayId - theLastLaunchDayId;

			// Compute the number of launches in the last 7 days (including today)
			final int theShift = theCurrDayId - theLastLaunchDayId;
			final int TODAY_INDEX = 6;
			final int theAlignedTodayIndex = TODAY_INDEX + theShift;
			// Compute the index of the day Today - 6
			for (int i = theAlignedTodayIndex - TODAY_INDEX; i <= theAlignedTodayIndex; ++i)
			{
				if (i < 0 || i >= theDaysLaunchPerDay.length)
				{
					// We don't care
				}
				else
				{
					final int theValue = Integer.valueOf(theDaysLaunchPerDayInfos2[i]);
					theLaunch7days += theValue;
				}
			}

			Pool.recycleObject(cursorLast);
		}

		Pool.recycleObject(cursorNow);

		result[INACTIVE_RESULT_INDEX] = theInactivity;
		result[LAUNCH7DAYS_INDEX] = theLaunch7days;
	}

	private void sendNotification(SurveyConfig theMatchedSurv, Handler mainThreadHandler)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(theMatchedSurv.getNotifTitle());
		mBuilder.setContentText(theMatchedSurv.getNotifSubTitle());
		// Sets the small icon for the ticker
		mBuilder.setSmallIcon(R.drawable.z_white);

		final Intent resultIntent = new Intent(this, SurveyActivity.class);
		resultIntent.setAction("Display_Survey");
		// Passing some useful infos to the Activity which will be "called" when the user will taps on the
		// notification. We pass the id of the survey that has been selected for the user.
		resultIntent.putExtra("Id", theMatchedSurv.getId());

		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		final TaskStackBuilder stackBuilder2 = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder2.addParentStack(SurveyActivity.class);
		// Adds the intent that starts the Activity to the top of the stack
		stackBuilder2.addNextIntent(resultIntent);
		final PendingIntent resultPendingIntent = stackBuilder2.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setContentIntent(resultPendingIntent);

		// The entire notification is canceled as soon as the user taps on it.
		final Intent cancelIntent = new Intent(this, SurveyActivity.class);
		cancelIntent.setAction("Cancel_Notification");
		// Passing some useful info to the Activity which will be "called" when the user will cancels the notification.
		// We pass the id of the survey that has been selected for the user.
		cancelIntent.putExtra("Id", theMatchedSurv.getId());
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		final TaskStackBuilder stackBuilder3 = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder3.addParentStack(SurveyActivity.class);
		// Adds the intent that starts the Activity to the top of the stack
		stackBuilder3.addNextIntent(cancelIntent);
		final PendingIntent cancelPendingIntent = stackBuilder3.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.setDeleteIntent(cancelPendingIntent);

		final Notification noti = mBuilder.build();
		// Cancel the notification when clicked
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;

		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// This id allows you to update the notification later on.
		int mLowId = 1193046;
		mNotificationManager.notify(mLowId, noti);
	}

	static void notifySurveyAnswered(Context context, String idToShow)
	{
		// We store into the shared preferences that the user has answered the survey
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SurveyService.PREFS_SURVEY_DONE_PREFIX + idToShow, true);
		editor.commit();
	}

	private static boolean isSurveyAnswered(Context context, String surveyId)
	{
		// We read into the shared preferences the boolean indicating if the user has answered the survey or not
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean theIsAnswered = prefs.getBoolean(SurveyService.PREFS_SURVEY_DONE_PREFIX + surveyId, false);
		return theIsAnswered;
	}

	static int getNotificationCancelCount(Context context, String surveyId)
	{
		// The number of times the notification has been cancelled is stored into the shared preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int theCancelCount = prefs.getInt(SurveyService.PREFS_NOTIFICATION_CANCELCOUNT_PREFIX + surveyId, 0);
		return theCancelCount;
	}

	static void setNotificationCancelCount(Context context, String surveyId, int cancelCount)
	{
		// The number of times the notification has been cancelled is stored into the shared preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SurveyService.PREFS_NOTIFICATION_CANCELCOUNT_PREFIX + surveyId, cancelCount);
		editor.commit();
	}

	private static void sortSurveysByPriority(Vector<SurveyConfig> surveys)
	{
		Collections.sort(surveys, new Comparator<SurveyConfig>() {
			public int compare(SurveyConfig surv1, SurveyConfig surv2)
			{
				return surv1.getPriority() - surv2.getPriority();
			}
		});
	}

	public static void notifyLaunchZenDay(Context context)
	{
		final SharedPreferences theSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		final long theCurrTimeStamp = new GregorianCalendar().getTimeInMillis();
		final int[] theDaysLaunchPerDay =
		{ 0, 0, 0, 0, 0, 0, 0 };

		final TimeCursor cursorNow = (TimeCursor) Pool.getObject(TimeCursor.class);
		cursorNow.copyFrom(theCurrTimeStamp);
		final int theCurrDayId = cursorNow.getDayId();
		final String theDaysLaunchPerDayInfos = theSharedPrefs.getString(PREFS_WEEK_LAUNCHES, "0,0,0,0,0,0,0");
		final String[] theDaysLaunchPerDayInfos2 = theDaysLaunchPerDayInfos.split(",");

		final long theLastLaunchDate = theSharedPrefs.getLong(PREFS_LAST_LAUNCH_DATE, 0L);

		if (theLastLaunchDate != 0L)
		{
			final TimeCursor cursorLast = (TimeCursor) Pool.getObject(TimeCursor.class);
			cursorLast.copyFrom(theLastLaunchDate);
			final int theLastLaunchDayId = cursorLast.getDayId();

			// Shift the stored launches so that the last slot is today
			final int theShift = theCurrDayId - theLastLaunchDayId;
			final int TODAY_INDEX = 6;
			final int theAlignedTodayIndex = TODAY_INDEX + theShift;
			int theIndex = 0;
			// Compute the index of the day Today - 6
			for (int i = theAlignedTodayIndex - TODAY_INDEX; i <= theAlignedTodayIndex; ++i)
			{
				if (i < 0 || i >= theDaysLaunchPerDay.length)
				{
					// We don't care
				}
				else
				{
					final int theValue = Integer.valueOf(theDaysLaunchPerDayInfos2[i]);
					theDaysLaunchPerDay[theIndex] = theValue;
				}

				++theIndex;
			}

			Pool.recycleObject(cursorLast);
		}

		Pool.recycleObject(cursorNow);

		++theDaysLaunchPerDay[6];

		String theDaysLaunchPerDayInfos3 = Integer.toString(theDaysLaunchPerDay[0]);
		for (int i = 1; i < 7; ++i)
		{
			theDaysLaunchPerDayInfos3 = theDaysLaunchPerDayInfos3 + "," + Integer.toString(theDaysLaunchPerDay[i]);
		}
		final SharedPreferences.Editor editor = theSharedPrefs.edit();
		editor.putString(SurveyService.PREFS_WEEK_LAUNCHES, theDaysLaunchPerDayInfos3);
		editor.putLong(SurveyService.PREFS_LAST_LAUNCH_DATE, theCurrTimeStamp);
		editor.commit();
	}

	public static String getBestSurveyId(Context context)
	{
		// Compute the user statistics which can be used when evaluating the surveys conditions
		final int theStats[] = new int[2];
		SurveyService.computeStatistics(context, theStats);

		// Read the local config file to obtain the survey that will be potentially displayed
		JSONObject theLocalConfig = SurveyService.readLocalConfig();
		if (theLocalConfig != null)
		{
			// Get ALL surveys stored in the config
			final Vector<SurveyConfig> theSurveys1 = SurveyConfig.getSurveys(theLocalConfig);

			// Exclude the ones that have conditions which are not fulfilled or that have been answered already
			// And sort them taking the priority into account
			final SurveyConfig theMatchedSurvey = getBestSurvey(context, theSurveys1, theStats, true);
			if (theMatchedSurvey != null)
			{
				return theMatchedSurvey.getId();
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public static void startSurvey(Context context, String surveyId)
	{
		Intent theActIntent = new Intent(context, SurveyActivity.class);
		theActIntent.setAction("Display_Survey");
		theActIntent.putExtra("Id", surveyId);
		context.startActivity(theActIntent);
	}
}
