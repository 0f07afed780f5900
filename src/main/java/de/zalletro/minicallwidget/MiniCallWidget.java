/*
 * Home-screen widget that shows a contact's name, phone type, picture and a missed-call badge, and
 * dials the number when tapped. Enabling the first instance starts MiniCallWidgetService and
 * disabling the last stops it; removing instances drops their stored ContactInfo. updateAppWidgets
 * matches the missed-call numbers from CallLogUtil against each instance's stored number and
 * redraws it through updateAppWidget, which also attaches a broadcast whose action ends with the
 * widget id. onReceive parses that id back, dials the stored number and acknowledges its missed
 * calls.
 */
package de.zalletro.minicallwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.RemoteViews;

import de.zalletro.util.BitmapUtil;
import de.zalletro.util.CallLogUtil;

import java.util.List;

public class MiniCallWidget extends AppWidgetProvider {
	private static final String TAG = MiniCallWidget.class.getSimpleName();
	/**
	 * The widget id is appended to this prefix, e.g. "de.zalletro.minicallwidget.CLICKED_17", so
	 * each instance gets its own action and thus its own PendingIntent.
	 */
	public static final String ACTION_MINICALLWIDGET_CLICKED =
			"de.zalletro.minicallwidget.CLICKED_";
	
   @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled()");
        
        // Start the MiniCallWidgetService
    	Intent service = new Intent(context, MiniCallWidgetService.class);
    	context.startService(service);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled()");
        
        // Stop the MiniCallWidgetService
        Intent service = new Intent(context, MiniCallWidgetService.class);
        context.stopService(service);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	final int N = appWidgetIds.length;
    	for (int i = 0; i < N; i++) {
    		int appWidgetId = appWidgetIds[i];
            
    		// Removes the stored contact of each removed instance so its keys do not linger.
    		ContactInfo.delete(context, appWidgetId);
        }
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {
    	// Redraws every instance of this provider, not only the ids passed in.
    	updateAppWidgets(context);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The base class routes the standard widget broadcasts to onUpdate, onDeleted, onEnabled
    	// and onDisabled; the branches below handle the rest.
    	super.onReceive(context, intent);
    	
    	if (intent == null) {
    		return;
    	}
    	
    	// Handle the clicked event; the action carries the widget id
    	String action = intent.getAction();
    	if (action.startsWith(ACTION_MINICALLWIDGET_CLICKED)) {
    		// The suffix after the prefix is the id, e.g. "...CLICKED_17" gives 17.
    		int widgetId = Integer.parseInt(action
    				.substring(ACTION_MINICALLWIDGET_CLICKED.length()));
    		
    		String phoneNumber = ContactInfo.loadPhoneNumber(context, widgetId);
    		Uri uri = Uri.fromParts("tel", phoneNumber, null);
    		Intent call = new Intent(Intent.ACTION_CALL, uri);
    		// Needed because the activity is started from a receiver context, not from an
    		// activity.
    		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(call);
    		
    		// Acknowledge the missed calls of this number
    		CallLogUtil.acknowledgeMissedCall(context, phoneNumber);
    	} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE
        		.equals(intent.getAction())) {
        	
        	// Make sure the MiniCallWidgetService is running
        	context.startService(new Intent(context, MiniCallWidgetService.class));
        }
    }
    
    public static void updateAppWidgets(Context context) {
    	// Fetched once and reused for every instance.
    	List<String> missedCalls = CallLogUtil.getMissedCalls(context);
    	
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,
        		MiniCallWidget.class);
        // Get all ids
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        // Build the widget update for each instance
        for (int appWidgetId : appWidgetIds) {
        	// Reset for each instance so one widget's badge does not carry into the next.
        	boolean hasMissedCalls = false;
        	
        	ContactInfo ci = ContactInfo.load(context, appWidgetId);
        	for (String number : missedCalls) {
        		// PhoneNumberUtils.compare matches loosely, ignoring formatting such as
        		// separators; the first match is enough.
        		if (PhoneNumberUtils.compare(ci.phoneNumber, number)) {
        			hasMissedCalls = true;
        			break;
        		}
        	}
        	
        	updateAppWidget(context, appWidgetManager, appWidgetId, ci,
        			hasMissedCalls);
        }
    }
    
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, ContactInfo ci, boolean missedCalls) {
    	
    	RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);
        
        updateViews.setTextViewText(R.id.minicallwidget_name, ci.name);
        updateViews.setTextViewText(R.id.minicallwidget_type,
        		getPhoneType(context, ci.phoneType));
        
        if (ci.picture != null) {
        	// Same 8-pixel corner radius for the contact photo and the fallback.
        	updateViews.setImageViewBitmap(R.id.minicallwidget_picture, 
        			BitmapUtil.getRoundedCornerBitmap(ci.picture, 8.0F));
        } else {
        	// Bundled image used when the instance has no contact picture.
        	Bitmap bm = BitmapFactory.decodeResource
        			(context.getResources(), R.drawable.droid_calling);
        	updateViews.setImageViewBitmap(R.id.minicallwidget_picture, 
        			BitmapUtil.getRoundedCornerBitmap(bm, 8.0F));
        }
        
        if (missedCalls) {
        	updateViews.setImageViewResource(R.id.minicallwidget_missedcalls,
        			R.drawable.missed_call);
        } else {
        	// Resource 0 clears the badge image.
        	updateViews.setImageViewResource(R.id.minicallwidget_missedcalls, 0);
        }
        
        // Register an onClickListener
        Intent clickIntent = new Intent(context, MiniCallWidget.class);
        clickIntent.setAction(ACTION_MINICALLWIDGET_CLICKED
        		+ String.valueOf(appWidgetId));
        // Request code and flags are 0, so an existing PendingIntent with the same action is
        // reused; per-widget actions keep instances apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
        		0, clickIntent, 0);
        
        // The tap target is the view with id minicallwidget_id in the widget layout.
        updateViews.setOnClickPendingIntent(R.id.minicallwidget_id,
        		pendingIntent);
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }
    
    /**
     * Maps home, work, mobile and main to their labels; any other type value, custom ones
     * included, shows the TYPE_OTHER label.
     */
    private static String getPhoneType(Context context, int phoneType) {
    	String typeLabel;
    	switch(phoneType){
    	case CommonDataKinds.Phone.TYPE_HOME:
    		typeLabel = context.getString(R.string.TYPE_HOME);
    		break;
    	case CommonDataKinds.Phone.TYPE_WORK:
    		typeLabel = context.getString(R.string.TYPE_WORK);
    		break;
    	case CommonDataKinds.Phone.TYPE_MOBILE:
    		typeLabel = context.getString(R.string.TYPE_MOBILE);
    		break;
    	case CommonDataKinds.Phone.TYPE_MAIN:
    		typeLabel = context.getString(R.string.TYPE_MAIN);
    		break;
    	default:
    		typeLabel = context.getString(R.string.TYPE_OTHER);
    		break;
    	}
    	
    	return typeLabel;
    }
    
}
