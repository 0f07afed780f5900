/*
 * Configuration screen Android opens when a widget instance is placed; it edits the name and
 * number, can fill them from a picked contact, and stores them through ContactInfo. The result
 * starts as cancelled, and only the OK button sets RESULT_OK after saving, drawing the widget and
 * returning its id. mContactInfo is the working copy shared by the UI sync helpers, the picker
 * result and saveWidgetData. onSaveInstanceState also saves it, and onDestroy deletes the stored
 * data when the screen finishes without OK.
 */
package de.zalletro.minicallwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class MiniCallWidgetConfigure extends Activity  {
	private static final String TAG = MiniCallWidgetConfigure.class.getSimpleName();
	private static final int PICK_CONTACT = 1;
	/**
	 * Stays INVALID unless the launching intent carries a widget id.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Mirrors the result last set so onDestroy can tell a confirmed close from a cancel.
	 */
	private int mResult = RESULT_CANCELED;
	private EditText mName;
	private EditText mPhoneNumber;
	private ImageView mPicture;
	ContactInfo mContactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set before anything else so leaving by back or any early exit reports cancelled and the
        // host drops the widget.
        setResult(mResult);
        
        setContentView(R.layout.configure_layout);
 
        // Get the AppWidgetId of the calling widget
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
 
        // Cancel the configure activity, if no AppWidgetId is received
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
 
        mName = (EditText) findViewById(R.id.edit_name);
        mPhoneNumber = (EditText) findViewById(R.id.edit_phonenumber);
        mPicture = (ImageView) findViewById(R.id.imageview_picture);
        
        findViewById(R.id.button_ok).setOnClickListener(mOnButtonOk);
        findViewById(R.id.button_contacts).setOnClickListener(mOnButtonContacts);
        
        // Loads stored data for this id, or the defaults when there is none yet.
        mContactInfo = ContactInfo.load(this, mAppWidgetId);
        ciToUiFields();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
 
        // Saves mContactInfo as it stands: a picked contact is included, but text typed into the
        // fields only reaches it when OK is pressed.
        super.onSaveInstanceState(outState);
 
        // Save the widget data
    	saveWidgetData();
    }
 
    @Override
    protected void onDestroy() {
    	// Delete contactInfo if we cancelled
    	if (isFinishing() && RESULT_OK != mResult) {
    		ContactInfo.delete(this, mAppWidgetId);
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the data
                    ContactInfo ci = getContactData(data.getData());
                    // getContactData gives null when the picked entry has no phone row; the fields
                    // then keep their earlier values.
                    if (ci != null) {
                    	mContactInfo = ci;
                    	ciToUiFields();
                    }
                }
                break;
            default:
            	// Other request codes are only logged.
            	Log.e(TAG, "unknown ActivityResult " + requestCode);
            	break;
        }
    }
    
    View.OnClickListener mOnButtonOk = new View.OnClickListener() {
        public void onClick(View v) {
        	Context context = MiniCallWidgetConfigure.this;
        	// check phone number
        	String phoneNumber = mPhoneNumber.getText().toString();
        	// An empty number keeps the screen open; the name may be empty.
        	if (phoneNumber.equals("")) {
        		return;
        	}
        	
        	// Copy the UI fields into the ContactInfo
        	uiFieldsToCi();
        	
        	// Store ContactInfo
        	saveWidgetData();
        	
            // Get the AppWidgetManager
        	AppWidgetManager appWidgetManager =
        			AppWidgetManager.getInstance(context);
        	
            // Call the update method of the widget
            MiniCallWidget.updateAppWidget(context, appWidgetManager,
            		mAppWidgetId, mContactInfo, false);
            
            // The widget host expects the widget id back in the result intent.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            		mAppWidgetId);
            // set it up to return the data
            mResult = RESULT_OK;
            setResult(RESULT_OK, resultValue);
 
            // finish
            finish();
        }
    };
    
    View.OnClickListener mOnButtonContacts = new View.OnClickListener() {
        public void onClick(View v) {
           // setType replaces the data URI, so the picker is chosen by the phone MIME type and
           // returns a phone row.
           Intent intent = new Intent(Intent.ACTION_PICK,
        		   ContactsContract.Contacts.CONTENT_URI);
           // Show user only contacts w/ Phone Numbers
           intent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
           
           startActivityForResult(intent, PICK_CONTACT);
        }
    };
    
    private void ciToUiFields() {
    	mName.setText(mContactInfo.name);
	    mPhoneNumber.setText(mContactInfo.phoneNumber);
	    // A null picture clears the image view.
	    mPicture.setImageBitmap(mContactInfo.picture);
    }
    
    /**
     * Picture and phone type have no UI fields and keep the values from load or the picker.
     */
    private void uiFieldsToCi() {
    	mContactInfo.name = mName.getText().toString();
	    mContactInfo.phoneNumber = mPhoneNumber.getText().toString();
    }
    
    private void saveWidgetData() {
    	ContactInfo.save(this, mAppWidgetId, mContactInfo);
    }
    
    private ContactInfo getContactData(Uri uri) {
	    ContactInfo ci = null;
	    
	    ContentResolver cr = getContentResolver();
	    // Only the first row of the returned URI is read.
	    Cursor cur = cr.query(uri, null, null, null, null);
	    if (cur.moveToFirst()) {
	        // This _ID is used as a phone row _ID in the query below.
	        String id = cur.getString(
	        		cur.getColumnIndex(ContactsContract.Contacts._ID));
	        String name = cur.getString(cur.getColumnIndexOrThrow(
	        		ContactsContract.Contacts.DISPLAY_NAME));
	        // Look up the picked phone entry
	        Cursor pCur = cr.query(
	                CommonDataKinds.Phone.CONTENT_URI,
	                new String[]{CommonDataKinds.Phone.CONTACT_ID,
	                		CommonDataKinds.Phone.TYPE,
	                		CommonDataKinds.Phone.NUMBER},
	                CommonDataKinds.Phone._ID + " = ?", new String[]{id}, null);
	        // Only the first matching phone row is used.
	        if (pCur.moveToNext()) {
	            String contactId = pCur.getString(
	            		pCur.getColumnIndexOrThrow(CommonDataKinds.Phone.CONTACT_ID));
	            String phoneNo = pCur.getString(
	            		pCur.getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
	            int phoneType = pCur.getInt(
	            		pCur.getColumnIndexOrThrow(CommonDataKinds.Phone.TYPE));
	            
	            ci = new ContactInfo();
	            ci.name = name;
	            ci.phoneNumber = phoneNo;
	            ci.phoneType = phoneType;
	            
	            // CONTACT_ID points to the owning contact, whose photo is loaded.
	            ci.picture = loadContactPhoto(cr, Long.parseLong(contactId));
	        }
	        
	        pCur.close();
	    }
	    
	    cur.close();
	    
	    return ci;
	}
	
	/**
	 * Returns null when the contact has no photo, and the widget then falls back to its bundled
	 * image.
	 */
	private static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(cr, uri);
		
		if (input == null) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeStream(input);
		// Closing failures are ignored because the bitmap has already been decoded.
		try {
			input.close();
		} catch (IOException e) {
			// The picture is read already
		}
		return bm;
	}
    
}
