/*
 * Helpers that play the phone side for MiniCallWidgetTest, plus a start test that makes one full
 * pass in order. That pass registers the providers with a contact, adds a widget, enables it and
 * creates the service it asks for, configures it from contacts, adds a missed call, then taps it.
 * Each state is printed with shows, the same one-line form the tests compare against.
 */
package de.zalletro.minicallwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import phone.CallLogProvider;
import phone.ContactsProvider;

// The try-it start: plays the phone's part (home screen, contacts, call log) for the widget
// under Robolectric and prints what the widget shows. mvn -q test -Dtest=PhoneStart
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	/**
	 * The contact for the start run; the missed call added later uses the same number, so the mark
	 * appears.
	 */
	static final String NAME = "Ada Lovelace";
	static final String NUMBER = "+49 30 1234567";
	static final int TYPE = Phone.TYPE_MOBILE;

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		Uri contact = setUpPhone(NAME, NUMBER, TYPE);
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = home.createWidget(MiniCallWidget.class, R.layout.widget_initial_layout);
		Intent service = enable(app);
		System.out.println("service started: " + service.getComponent().getShortClassName());
		// The service is created before the missed call is added, so it is already running when
		// the call log changes.
		Robolectric.buildService(MiniCallWidgetService.class, service).create();

		Activity configure = configure(widgetId).get();
		pickContact(configure, contact);
		configure.findViewById(R.id.button_ok).performClick();
		System.out.println("configured: " + shows(home.getViewFor(widgetId)));

		addMissedCall(NUMBER);
		// Idling delivers the provider's change notification, and the refresh it causes, before
		// the view is read.
		idle();
		System.out.println("missed call: " + shows(home.getViewFor(widgetId)));

		home.getViewFor(widgetId).performClick();
		// Idling lets the widget handle the tap and start the call before the next started
		// activity is read.
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		System.out.println("tapped: " + call.getAction() + " " + Uri.decode(call.getDataString()));
		System.out.println("after the call: " + shows(home.getViewFor(widgetId)));
	}

	// Sends the enable broadcast as the home screen does; gives the service start it asks for
	static Intent enable(Application app) {
		// Clearing first makes the returned intent the start caused by this broadcast, not one
		// left from earlier.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setClass(app, MiniCallWidget.class));
		idle();
		return shadowOf(app).getNextStartedService();
	}

	// Registers the stand-ins for the phone's providers with one contact; gives its phone row
	static Uri setUpPhone(String name, String number, int type) {
		// The app's resolver reaches these providers under the call-log and contacts authorities,
		// so the widget code queries them as it would on a phone.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A 40x30 PNG photo; after a contact pick, shows reports this size.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, photo);
		ContentValues values = new ContentValues();
		// ContactsProvider answers contacts/ID/photo queries by this contact id.
		values.put(Phone.CONTACT_ID, 7);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, type);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo.toByteArray());
		// The returned URI ends in the new row's _id, which ContactsProvider's data/ID query
		// selects by.
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Writes the row that getMissedCalls selects, with type missed and NEW 1; the insert notifies
	 * observers of the calls URI.
	 */
	static void addMissedCall(String number) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		values.put(CallLog.Calls.NEW, 1);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(CallLog.Calls.CONTENT_URI, values);
	}

	// Opens the configure screen for the widget as the home screen does
	static ActivityController<MiniCallWidgetConfigure> configure(int widgetId) {
		// setup takes the screen through create, start and resume, so its buttons are ready to
		// click.
		return Robolectric.buildActivity(MiniCallWidgetConfigure.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
	}

	// Presses Contacts and answers the pick with that phone row
	static void pickContact(Activity configure, Uri contact) {
		configure.findViewById(R.id.button_contacts).performClick();
		// Takes the pick intent that the Contacts button started and delivers a result for it,
		// with the contact row as data.
		Intent pick = shadowOf(configure).getNextStartedActivityForResult().intent;
		shadowOf(configure).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
	}

	static String shows(View widget) {
		// The format is name, type label, picture size, then whether the missed-call view holds
		// any drawable at all.
		return text(widget, R.id.minicallwidget_name) + ", " + text(widget, R.id.minicallwidget_type)
				+ ", picture " + picture(widget)
				+ (drawable(widget, R.id.minicallwidget_missedcalls) != null ? ", missed-call mark" : ", no mark");
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	// The size of the picture that the widget shows, e.g. 40x30
	static String picture(View widget) {
		Bitmap bm = ((BitmapDrawable) drawable(widget, R.id.minicallwidget_picture)).getBitmap();
		return bm.getWidth() + "x" + bm.getHeight();
	}

	static Drawable drawable(View widget, int id) {
		return ((ImageView) widget.findViewById(id)).getDrawable();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as broadcasts and provider notifications,
		// so their effects show before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
