// Stand-in for the phone's call-log provider (the authority of CallLog.Calls.CONTENT_URI):
// the calls (number, type, new) in memory, see TableProvider.
package phone;

public class CallLogProvider extends TableProvider {
	public CallLogProvider() {
		super("calls", "number TEXT, type INTEGER, new INTEGER");
	}
}
