/*
 * Background service that keeps a ContentObserver on the call log while any widget is enabled:
 * onCreate registers it and onDestroy unregisters it. Each call-log change runs
 * MiniCallWidget.updateAppWidgets, redrawing every instance with fresh missed-call badges. Binding
 * is not supported.
 */
package de.zalletro.minicallwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

public class MiniCallWidgetService extends Service {
	private static final String TAG = MiniCallWidgetService.class.getSimpleName();
	/**
	 * Static so stopMissedCallsObserver can reach the observer that start created.
	 */
	private static ContentObserver m_missedCallsObserver;
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        startMissedCallsObserver(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopMissedCallsObserver(this);
        super.onDestroy();
    }
    
    // Update the widgets whenever the call log changes
    private static void startMissedCallsObserver(final Context context) {
    	// The Handler binds to the thread running onCreate, so onChange runs there.
    	m_missedCallsObserver = new ContentObserver(new Handler()) {
		    @Override
		    public void onChange(boolean selfChange) {
		        super.onChange(selfChange);
		        MiniCallWidget.updateAppWidgets(context);
		    }
    	};
		
    	// false means changes only to descendant URIs of the call log do not notify.
    	context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
    			false, m_missedCallsObserver);
	}
	
    private static void stopMissedCallsObserver(Context context) {
    	context.getContentResolver().unregisterContentObserver(m_missedCallsObserver);
    	m_missedCallsObserver = null;
	}
    
}
