/*
 * Reads and clears the new-missed-call flags of the phone's call log through the content resolver.
 * acknowledgeMissedCall reuses getMissedCalls to find the stored numbers, then sets NEW to 0 only
 * on rows whose number matches the given one, so those calls drop out of later getMissedCalls
 * results.
 */
package de.zalletro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class CallLogUtil {
	private static final String MISSED = Calls.TYPE + " = ? AND "
			+ Calls.NEW + " = ?";
	private static final String MISSED_TYPE = String.valueOf(Calls.MISSED_TYPE);

	// The numbers of the missed calls that are still new
	public static List<String> getMissedCalls(Context context) {
		List<String> numbers = new ArrayList<String>();
		Cursor cur = context.getContentResolver().query(Calls.CONTENT_URI,
				new String[]{Calls.NUMBER}, MISSED,
				new String[]{MISSED_TYPE, "1"}, null);
		while (cur.moveToNext()) {
			numbers.add(cur.getString(0));
		}
		cur.close();
		return numbers;
	}

	// Marks the new missed calls from that number as seen
	public static void acknowledgeMissedCall(Context context, String phoneNumber) {
		ContentValues values = new ContentValues();
		values.put(Calls.NEW, 0);
		// The set updates each stored number once; the update then selects the number exactly as
		// stored, since compare also accepts other formats, e.g. (030) 555-0100 against 030 555
		// 0100.
		for (String number : new HashSet<String>(getMissedCalls(context))) {
			if (PhoneNumberUtils.compare(phoneNumber, number)) {
				context.getContentResolver().update(Calls.CONTENT_URI, values,
						MISSED + " AND " + Calls.NUMBER + " = ?",
						new String[]{MISSED_TYPE, "1", number});
			}
		}
	}
}
