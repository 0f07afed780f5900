/*
 * Robolectric tests that act as home screen and user for the widget: each gets a widget id,
 * configures it or saves a ContactInfo for it directly, then sends broadcasts, refreshes or taps
 * and checks the rendered view through PhoneStart.shows. Before each test, setUp registers the
 * phone providers with one contact. The widget id keys the saved contact, so a test can read the
 * same data back through ContactInfo.load.
 */
package de.zalletro.minicallwidget;

import static de.zalletro.minicallwidget.PhoneStart.idle;
import static de.zalletro.minicallwidget.PhoneStart.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import de.zalletro.util.CallLogUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MiniCallWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow hands out widget ids and renders each widget's current views for getViewFor.
	 */
	private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * The phone row from setUp, returned later as the result of a contacts pick.
	 */
	private Uri contact;
	private int widgetId;

	@Before
	public void setUp() {
		contact = PhoneStart.setUpPhone("Grace Hopper", "030 555 0100", Phone.TYPE_WORK);
		widgetId = home.createWidget(MiniCallWidget.class, R.layout.widget_initial_layout);
	}

	/**
	 * Saves a contact with a fixed name directly, without going through the configure screen.
	 */
	private ContactInfo save(int appWidgetId, String number, int type) {
		ContactInfo ci = new ContactInfo();
		ci.name = "Bob";
		ci.phoneNumber = number;
		ci.phoneType = type;
		ContactInfo.save(app, appWidgetId, ci);
		return ci;
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action).setClass(app, MiniCallWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		// Running the main looper lets the receiver handle the broadcast before the caller
		// asserts.
		idle();
	}

	@Test
	public void configureByHand() {
		Activity configure = PhoneStart.configure(widgetId).get();
		((EditText) configure.findViewById(R.id.edit_name)).setText("Bob");
		configure.findViewById(R.id.button_ok).performClick();
		// OK with a name but no number keeps the screen open and saves nothing, so the loaded name
		// is still empty.
		assertFalse(configure.isFinishing());
		assertEquals("", ContactInfo.load(app, widgetId).name);

		((EditText) configure.findViewById(R.id.edit_phonenumber)).setText("555 0199");
		configure.findViewById(R.id.button_ok).performClick();
		// Without a picked contact, the widget is expected to show the Main label and a 64x64
		// picture.
		assertEquals("Bob, Main, picture 64x64, no mark", shows(home.getViewFor(widgetId)));
		assertTrue(configure.isFinishing());
		// The home screen keeps a configured widget only when the screen returns RESULT_OK with
		// the widget id.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(widgetId, shadowOf(configure).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void configureFromContacts() {
		Activity configure = PhoneStart.configure(widgetId).get();
		PhoneStart.pickContact(configure, contact);
		assertEquals("Grace Hopper", PhoneStart.text(configure.getWindow().getDecorView(), R.id.edit_name));
		assertEquals("030 555 0100", PhoneStart.text(configure.getWindow().getDecorView(), R.id.edit_phonenumber));
		configure.findViewById(R.id.button_ok).performClick();
		// A picked contact brings its Work type and its 40x30 photo, the size setUpPhone stored.
		assertEquals("Grace Hopper, Work, picture 40x30, no mark", shows(home.getViewFor(widgetId)));
	}

	@Test
	public void phoneTypeLabels() {
		int[] types = {Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_MAIN, Phone.TYPE_PAGER};
		// Types other than home, mobile and main, here pager, are expected to read Other.
		String[] labels = {"Home", "Mobile", "Main", "Other"};
		for (int i = 0; i < types.length; i++) {
			save(widgetId, "1", types[i]);
			MiniCallWidget.updateAppWidgets(app);
			assertEquals(labels[i], PhoneStart.text(home.getViewFor(widgetId), R.id.minicallwidget_type));
		}
	}

	@Test
	public void leavingWithoutOkDeletesTheContact() {
		save(widgetId, "555", Phone.TYPE_HOME);
		ActivityController<MiniCallWidgetConfigure> controller = PhoneStart.configure(widgetId);
		// Going back and tearing the screen down without pressing OK clears the number saved
		// earlier.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		assertEquals("", ContactInfo.loadPhoneNumber(app, widgetId));

		// Opened without a widget id in its intent, the screen finishes at once.
		assertTrue(Robolectric.buildActivity(MiniCallWidgetConfigure.class).setup().get().isFinishing());
	}

	@Test
	public void tapCallsAndAcknowledgesMissedCalls() throws Exception {
		// The saved number is formatted differently from the call-log entry, so acknowledging
		// relies on the loose number match.
		save(widgetId, "(030) 555-0100", Phone.TYPE_WORK);
		PhoneStart.addMissedCall("030 555 0100");
		PhoneStart.addMissedCall("089 111 222");
		MiniCallWidget.updateAppWidgets(app);

		home.getViewFor(widgetId).performClick();
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Decoding undoes the escaping of spaces and parentheses in the tel URI.
		assertEquals("tel:(030) 555-0100", Uri.decode(call.getDataString()));
		// Only the call from the widget's number is marked seen; the other stays new.
		assertEquals(Arrays.asList("089 111 222"), CallLogUtil.getMissedCalls(app));
		// Only the system and the widget's own taps reach the receiver, not other apps
		assertFalse(app.getPackageManager().getReceiverInfo(
				new ComponentName(app, MiniCallWidget.class), 0).exported);
	}

	@Test
	public void missedCallMark() {
		int other = home.createWidget(MiniCallWidget.class, R.layout.widget_initial_layout);
		// Two widgets with different numbers show that each mark follows that widget's own number.
		save(widgetId, "(030) 555-0100", Phone.TYPE_WORK);
		save(other, "089 111 222", Phone.TYPE_HOME);
		PhoneStart.addMissedCall("030 555 0100");
		MiniCallWidget.updateAppWidgets(app);
		assertEquals("Bob, Work, picture 64x64, missed-call mark", shows(home.getViewFor(widgetId)));
		assertEquals("Bob, Home, picture 64x64, no mark", shows(home.getViewFor(other)));
	}

	@Test
	public void serviceRefreshesMarksWhileEnabled() {
		Intent service = PhoneStart.enable(app);
		assertEquals(MiniCallWidgetService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MiniCallWidgetService.class, service).create();
		save(widgetId, "030 555 0100", Phone.TYPE_WORK);
		PhoneStart.addMissedCall("030 555 0100");
		// No updateAppWidgets call here: the mark must come from the created service once the
		// insert's change notification is handled.
		idle();
		assertEquals("Bob, Work, picture 64x64, missed-call mark", shows(home.getViewFor(widgetId)));

		// Disabling is expected to stop the same service that enabling started.
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void removingTheWidgetDeletesItsContact() {
		save(widgetId, "555", Phone.TYPE_HOME);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		assertEquals("", ContactInfo.loadPhoneNumber(app, widgetId));
	}

	@Test
	public void savedContactComesBack() {
		ContactInfo ci = save(widgetId, "555", Phone.TYPE_HOME);
		// With no picture saved, loading gives a null picture rather than a default one.
		assertNull(ContactInfo.load(app, widgetId).picture);
		// A 40x30 bitmap checks that the picture's size survives save and load along with name,
		// number and type.
		ci.picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ContactInfo.save(app, widgetId, ci);
		ContactInfo back = ContactInfo.load(app, widgetId);
		assertEquals(Arrays.asList("Bob", "555", Phone.TYPE_HOME, 40, 30), Arrays.asList(back.name,
				back.phoneNumber, back.phoneType, back.picture.getWidth(), back.picture.getHeight()));
	}
}
