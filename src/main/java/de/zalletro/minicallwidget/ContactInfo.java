/*
 * Holds one widget's contact details and keeps them in a single private SharedPreferences file,
 * where each key ends with the widget id so all instances share that file. save writes the four
 * fields and commits before returning, load rebuilds an instance with defaults for missing keys,
 * loadPhoneNumber reads only the number for the tap path, and delete removes all four keys. The
 * picture is stored as a string through BitmapUtil.
 */
package de.zalletro.minicallwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds;

import de.zalletro.util.BitmapUtil;

public final class ContactInfo {
	String name;
	String phoneNumber;
	/**
	 * Default type for a new instance; load falls back to the same value, so the label reads as
	 * main until a contact supplies a type.
	 */
	int phoneType = CommonDataKinds.Phone.TYPE_MAIN;
	Bitmap picture;
	
	private static final String PREFS_NAME = "de.zalletro.minicallwidget.MiniCallWidget";
	/**
	 * Key prefixes; the widget id is appended, e.g. widget 42 keeps its number under
	 * "phonenumber_42".
	 */
	private static final String PREF_NAME = "name_";
	private static final String PREF_PHONENUMBER = "phonenumber_";
	private static final String PREF_PHONETYPE = "phonetype_";
	private static final String PREF_PICTURE = "picture_";

	static void save(Context context, int appWidgetId, ContactInfo ci) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(
        		PREFS_NAME, Context.MODE_PRIVATE).edit();

        prefs.putString(PREF_NAME + appWidgetId, ci.name);
        prefs.putString(PREF_PHONENUMBER + appWidgetId, ci.phoneNumber);
        prefs.putInt(PREF_PHONETYPE + appWidgetId, ci.phoneType);
        prefs.putString(PREF_PICTURE + appWidgetId,
        		BitmapUtil.bitmap2String(ci.picture));
        
        // commit writes synchronously, so a load or loadPhoneNumber right after save sees the new
        // values.
        prefs.commit();
    }
	
	static ContactInfo load(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        ContactInfo ci = new ContactInfo();
        // Missing keys give "" rather than null, so a widget without saved data loads an empty
        // name and number.
        ci.name = prefs.getString(PREF_NAME + appWidgetId, "");
        ci.phoneNumber = prefs.getString(PREF_PHONENUMBER + appWidgetId, "");
        ci.phoneType = prefs.getInt(PREF_PHONETYPE + appWidgetId,
        		CommonDataKinds.Phone.TYPE_MAIN);
        ci.picture = BitmapUtil.string2Bitmap
        	(prefs.getString(PREF_PICTURE + appWidgetId, ""));
        
        return ci;
    }
	
	static String loadPhoneNumber(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(PREF_PHONENUMBER + appWidgetId, "");
    }
 
    /**
     * Called both when instances are removed from the home screen and when configuration ends
     * without OK.
     */
    static void delete(Context context, int appWidgetId) {
    	SharedPreferences.Editor prefs = context.getSharedPreferences(
        		PREFS_NAME, Context.MODE_PRIVATE).edit();
    	
    	prefs.remove(PREF_NAME + appWidgetId);
    	prefs.remove(PREF_PHONENUMBER + appWidgetId);
    	prefs.remove(PREF_PHONETYPE + appWidgetId);
    	prefs.remove(PREF_PICTURE + appWidgetId);
    	
    	prefs.commit();
    }
	
}
