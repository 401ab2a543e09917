/*
 * Shared static helpers for the activities: language selection, the pinned notification, dialogs,
 * status icons, device key text and banner drawing. Language handling rests on one ten-slot table.
 * languageToIndex and indexToLanguage map codes to positions 0–9, and getLanguageNames returns
 * display names in the same order. getLanguageCode and applyLanguage read the "lng" preference,
 * resolve "auto" to the device language and pass it through the table, so only listed codes come
 * out. updateNotification posts or cancels a single notification under a fixed id, and its tap
 * intent carries AppState.currentPanel.code.
 */
package com.evtetra.utc.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.advisor.advanced.pro.R;
import com.evtetra.utc.model.Zone;
import com.uhssystems.ultraconnect.DeviceKey;
import com.uhssystems.ultraconnect.HexUtils;
import com.uhssystems.ultraconnect.WebApi;

import java.util.List;
import java.util.Locale;

public class AppUtils {
	/**
	 * Returns true only when the top activity of the most recent task (getRunningTasks(1)) belongs
	 * to another package. An empty task list leaves the result false, which is treated as
	 * foreground.
	 */
	public static boolean isAppInBackground(Context context)
	{		
		boolean isInBackground = false;
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
	    if(!tasksInfo.isEmpty()) {
	        if(!tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
	        	isInBackground=true;
	        }
	     }
		return isInBackground;
	}
	
	/**
	 * Requests url with the zone's code and description plus webUser, then returns the "webkey"
	 * field taken from the JSON reply.
	 */
	public static String buildWebKey(Zone netAddr, String url, String webUser)
	{
		return WebApi.extractJsonField(WebApi.getWebPage(url,netAddr.code,netAddr.description,webUser), "webkey");	 
	}
	
	/**
	 * Writes one character per entry in array order, so {true,false,true} gives "101" and an empty
	 * array gives "".
	 */
	public static String booleansToBits(boolean[] zones)
	{
		String s="";
		for (boolean b:zones)
		{
			s+=(b)?"1":"0";
		}	
		return s;		
	}
	
	/**
	 * Positions must stay in step with indexToLanguage and getLanguageNames. An unlisted code such
	 * as "sv" keeps the starting value 1, so unknown languages end up as English. A null code
	 * throws, because equals is called on it.
	 */
	public static int languageToIndex(String code)
	{
		int index=1; //default English		 
		if (code.equals("pl")) index=0;
		else if (code.equals("en")) index=1;
		else if (code.equals("de")) index=2;
		else if (code.equals("es")) index=3;
		else if (code.equals("fr-rBE")) index=4;
		else if (code.equals("it")) index=5;
		else if (code.equals("nl-rBE")) index=6;
		else if (code.equals("nl-rNL")) index=7;
		else if (code.equals("da")) index=8;
		else if (code.equals("auto")) index=9;
		
		return index;
	}
	
	/**
	 * Inverse of languageToIndex; any index outside 0–9 gives "en".
	 */
	public static String indexToLanguage(int index)
	{
		switch (index)
		{
		case 0 : return "pl";
		case 1 : return "en";
		case 2 : return "de";
		case 3 : return "es";
		case 4 : return "fr-rBE";
		case 5 : return "it";
		case 6 : return "nl-rBE";
		case 7 : return "nl-rNL";
		case 8 : return "da";
		case 9 : return "auto";
		}
		return "en";
	}
	
	/**
	 * Cancels the pinned notification by calling updateNotification with pin false.
	 */
	public static void hideNotification(Context context, Class<?> activityClass)
	{
		updateNotification(context,activityClass,false);		
	}
	
	/**
	 * Looks up a string resource named from the code, so code 5 looks for general_fault_error_5.
	 * getIdentifier returns 0 when no such resource exists, and the code itself then comes back as
	 * text.
	 */
	public static String getGeneralFaultMessage(Context context, int code)
	{
		final String msg_id = "general_fault_error_"+code;
	    final int id = context.getResources().getIdentifier(msg_id, "string", context.getPackageName());
	    if (id>0) return context.getString(id);
	    else return String.valueOf(code);	    	  
	}
	
	/**
	 * With pin true, builds and posts the notification; with pin false, cancels it. notify and
	 * cancel use the same id 90909090, so the two must stay equal for cancel to remove it. Pinning
	 * reads AppState.currentPanel.code, so currentPanel must be set first.
	 */
	public static void updateNotification(Context context, Class<?> activityClass, boolean pin)
	{
		if (pin)
		{
			NotificationManager notificationManager =(NotificationManager)context.getSystemService(ns);			
			Intent notificationIntent;		
			
			notificationIntent = new Intent(context, activityClass);		
			notificationIntent.putExtra("address", AppState.currentPanel.code);
			notificationIntent.putExtra("gotoevents", false);
			// Tapping brings an existing instance of activityClass to the top instead of stacking a new
			// one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notification.Builder b = new Notification.Builder(context);		
				
			// Keeps the notification in place after it is tapped.
			b.setAutoCancel(false);
			b.setTicker("");			
		    b.setContentTitle("Advisor Advanced");
		    b.setContentText("");
		    
		    // Devices at API 23 or above get a different small icon resource.
		    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
		    	b.setSmallIcon(R.drawable.ic_launcher_a7);	
		    } else {
		    	b.setSmallIcon(R.drawable.ic_launcher);
		    }
		    
		    b.setLargeIcon( BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));		    
		        
		    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so each
		    // post delivers the new extras.
		    b.setContentIntent(PendingIntent.getActivity(context,90909090, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		    b.setWhen(System.currentTimeMillis());				    
		    Notification notification;
		    b.build();
		    notification=b.getNotification(); 

		    notificationManager.notify(90909090, notification);
	    }
	    else
	    {
	    	NotificationManager notificationManager =(NotificationManager)context.getSystemService(ns);		
	    	notificationManager.cancel(90909090);
	    }
	}
	
	public static void showAlert(Context context, String title, String str)
	{	
		// Its only button has an empty listener; the AlertDialog closes itself when the button is
		// pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();	
			alertDialog.setTitle(title);
			alertDialog.setIcon(R.drawable.alert_icon);
			alertDialog.setMessage(str);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		alertDialog.show();				
	}
	
	/**
	 * The caller's listener receives the OK click. This dialog uses the info icon, while showAlert
	 * uses the alert icon.
	 */
	public static void showDialogWithListener(Context context, String title, String str, DialogInterface.OnClickListener listener)
	{	
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();	
			alertDialog.setTitle(title);
			alertDialog.setIcon(R.drawable.info_icon);
			alertDialog.setMessage(str);
			alertDialog.setButton("OK", listener);
		alertDialog.show();				
	}
	
	/**
	 * button1 takes the first button slot and button2 the second (setButton2), each with its own
	 * listener.
	 */
	public static void showTwoButtonDialog(Context context, String title, String str, String button1, DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2)
	{	
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();	
			alertDialog.setTitle(title);
			alertDialog.setIcon(R.drawable.alert_icon);
			alertDialog.setMessage(str);
			alertDialog.setButton(button1, listener1);
			alertDialog.setButton2(button2, listener2);
		alertDialog.show();				
	}
	
	public static void setOnClickListenerSafe(View view, View.OnClickListener listener)
	{
		if (view!=null) view.setOnClickListener(listener);
	}
	
	/**
	 * Matches the event category without regard to case. Anything unmatched, including an empty
	 * string, gets the unknown icon, and INFO, ACCESS and OTHER share one icon.
	 */
	public static int getStatusIcon(String data)
	{
		int res=R.drawable.info_unknown_icon;
		if (data.equalsIgnoreCase("ALARM")) res=R.drawable.alarm_bell_icon;
		else if (data.equalsIgnoreCase("SET_PARTSET")) res=R.drawable.red_padlock;
		else if (data.equalsIgnoreCase("UNSET")) res=R.drawable.green_paddle;
		else if (data.equalsIgnoreCase("INFO") || data.equalsIgnoreCase("ACCESS") || data.equalsIgnoreCase("OTHER")) res=R.drawable.info_icon;
		else if (data.equalsIgnoreCase("RESTORE")) res=R.drawable.restore_icon;
		else if (data.equalsIgnoreCase("TROUBLE")) res=R.drawable.trouble_icon;
		else if (data.equalsIgnoreCase("PICTURE")) res=R.drawable.picture;
		return res;		
	}
	/**
	 * Resolves the preference the same way as applyLanguage, but only returns the code and changes
	 * nothing; callers use it to build asset paths. For example, "auto" on a device whose language
	 * is "de" returns "de", while "sv" returns "en".
	 */
	@SuppressLint("DefaultLocale")
	public static String getLanguageCode(Context context)
	{
		String langCode=SharedPrefs.getString(context, "lng");
		if (langCode.equals("auto"))
		{
			// the device's language is the one used
			String lang = Locale.getDefault().getLanguage().toLowerCase();
		    if (lang.startsWith("en-")) lang="en";
		    langCode = lang;
		}						

		// Always returns a listed code; anything unlisted comes back as "en".
		return indexToLanguage(languageToIndex(langCode));
	}
	
	/**
	 * Sets both the process default locale and the resource configuration of the given context.
	 * Callers run it before setContentView, so the inflated layout picks up the chosen strings.
	 * Three table entries carry a region, so index 4 becomes fr_BE, 6 nl_BE and 7 nl_NL. Every
	 * other index builds a language-only Locale from its code.
	 */
	public static void applyLanguage(Context context)
	{
		String langCode=SharedPrefs.getString(context, "lng");
		if (langCode.equals("auto"))
		{
			langCode = Locale.getDefault().getLanguage().toLowerCase();
			
			//set fallback for some languages			
		    if (langCode.startsWith("en-")) langCode="en";
		}
		
		int langIndex = languageToIndex(langCode);
		// The round trip normalises the code, so an unlisted device language becomes "en" before
		// the Locale is built.
		langCode = indexToLanguage(langIndex);
		
        Locale locale;
        
        switch (langIndex)
        {
        case 4: 
        	locale = new Locale("fr","BE"); 
        	break;
        case 6: 
        	locale = new Locale("nl","BE"); 
        	break;
        case 7: 
        	locale = new Locale("nl","NL"); 
        	break;
        default: 
        	locale = new Locale(langCode); 
        }        
                                          
        Locale.setDefault(locale);
        
        Configuration config = new Configuration();
        config.locale = locale;
        
        context.getResources().updateConfiguration(config, null);
	}
	
	/**
	 * Array slots 0–9 follow the same order as languageToIndex, so a picker position can be passed
	 * straight to indexToLanguage.
	 */
	public static String[] getLanguageNames(Context context)
	{
		String[] names = new String[10];
		names[0]=context.getString(R.string.polish_msg);
		names[1]=context.getString(R.string.english_msg);
		names[2]=context.getString(R.string.german_msg);
		names[3]=context.getString(R.string.spanish_msg);
		names[4]=context.getString(R.string.french_belgian_msg);
		names[5]=context.getString(R.string.italian_msg);
		names[6]=context.getString(R.string.dutch_belgian_msg);
		names[7]=context.getString(R.string.dutch_msg);
		names[8]=context.getString(R.string.danish_msg);
		names[9]=context.getString(R.string.auto_lng_msg);
		return names;				
	}
	
	/**
	 * Returns the device key bytes from DeviceKey.create as a hex string.
	 */
	public static String getUniqueKey(Context context)
	{
		return HexUtils.toHex(DeviceKey.create(context));
	}
	
	/**
	 * Returns a bitmap the size of the background. The background, logo and optional brand image
	 * are all drawn at the origin, then two white text lines go on top. brandId -1 means no brand
	 * image. The density scale is capped at 1.5.
	 */
	public static Bitmap composeBanner(Context context, int backId, int logoId, int brandId, String line1, String line2)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		if (scale>1.5) scale=1.5f;
		
		Bitmap backgroundBmp = BitmapFactory.decodeResource(context.getResources(), backId);
		Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), logoId);
		Bitmap brandBmp = null; 
		if (brandId!=-1) brandBmp = BitmapFactory.decodeResource(context.getResources(), brandId);
		
		int width = backgroundBmp.getWidth();
		int height = backgroundBmp.getHeight();
		
		// Text size bases and left margin depend on background height. At 150 px or more, line2
		// uses 14, line1 uses 20 and x is 20. Below 150 they become 12, 15 and 15, and below 130
		// the second block overrides them to 10, 12 and 10. Example: height 140 at density 2.0
		// gives scale 1.5, line2 size 18, line1 size 22 (22.5 truncated) and x 15.
		int x=20;
		int y1=14;
		int y2=20;
						
		if (height<150)
		{
			y1=12;
			y2=15;
			x=15;
		} 
		
		if (height<130)
		{
			y1=10;
			y2=12;
			x=10;
		}
					
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);					
		Canvas canvas= new Canvas(bitmap);
		canvas.drawBitmap(backgroundBmp, 0,0, null); 
		canvas.drawBitmap(logoBmp, 0,0, null);		
		if (brandBmp!=null) canvas.drawBitmap(brandBmp,  0,0,null);
		Paint paint  = new Paint( Paint.ANTI_ALIAS_FLAG);			
	    paint.setColor(Color.rgb(255, 255, 255)); // Text Color
	    paint .setTextSize((int) (y1 * scale));
	    Rect bounds = new Rect();
	    paint.getTextBounds(line2, 0, line2.length(), bounds);
	    // line2 sits at 90% of the height and line1 at 20%; both are baseline positions.
	    int h=(int) (0.9f * canvas.getHeight());
	    canvas.drawText(line2, x, h, paint); //bottom line
	    paint .setTextSize((int) (y2 * scale));
	    paint.getTextBounds(line1, 0, line1.length(), bounds);
	    h=(int) (0.2f * canvas.getHeight());
	    canvas.drawText(line1, x, h, paint); //top line
	    return bitmap;
	}
	
	/**
	 * Service name used to fetch the NotificationManager in updateNotification.
	 */
	private static final String ns = Context.NOTIFICATION_SERVICE;}
