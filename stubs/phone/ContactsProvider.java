// Stand-in for the phone's contacts provider (ContactsContract's authority): phone rows
// (contact_id, display_name, data1 the number, data2 the phone type, data15 the photo) in
// memory, see TableProvider. Queries of data/ID and of contacts/ID/photo select by that id.
package phone;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.List;

public class ContactsProvider extends TableProvider {
	public ContactsProvider() {
		super("data", "contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER, data15 BLOB");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("contacts")) {
			selection = Phone.CONTACT_ID + " = ? AND " + Photo.PHOTO + " IS NOT NULL";
			args = new String[]{path.get(1)};
		} else if (!path.get(1).equals("phones")) {
			selection = Phone._ID + " = ?";
			args = new String[]{path.get(1)};
		}
		return super.query(uri, projection, selection, args, sortOrder);
	}
}
