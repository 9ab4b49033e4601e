/*
 * Entry point that registers a callback under the caller's request code and then shows a
 * PermissionDialog fragment asking for the given permissions. Any null text argument is replaced
 * with a built-in default string before the dialog is created. The dialog reports its result to
 * the registered callback through PermissionCallbackManager, using that same request code.
 */
package ir.tapsell.sdk.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;

@SuppressLint("NewApi")
public class PermissionHelper
{
	public PermissionHelper()
	{		
	}
	
	public static void show(Activity activity, String[] permissions, Integer requestCode, String title, String positive, String negative, String dontshow, String settings, PermissionCallback callback)
	{
		// With a null activity, permission array or request code, nothing happens: the callback is
		// not registered and no result is ever reported.
		if ((activity != null) && (permissions != null) && (requestCode != null))
		{				
			// Registered before showing, because the dialog can report a result as soon as
			// onCreateDialog runs, for example when every permission is already granted.
			PermissionCallbackManager.getInstance().register(requestCode, callback);
			FragmentManager parent = activity.getFragmentManager();
			PermissionDialog newDialog = PermissionDialog.newInstance(
					permissions, 
					requestCode, 
					(title == null ? "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f" : title), 
					(positive == null ? "\u0628\u0627\u0634\u0647" : positive), 
					(negative == null ? "\u0628\u06cc\u062e\u06cc\u0627\u0644" : negative), 
					(dontshow == null ? "\u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u062a\u0628\u0644\u06cc\u063a\u0627\u062a \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0634\u0646\u0627\u0633\u0647 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0628\u0627\u0634\u062f. \u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0628\u0627\u06cc\u062f \u0628\u0647 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0631 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0628\u0631\u0648\u06cc\u062f." : dontshow), 
					(settings == null ? "\u0628\u0631\u0648 \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a" : settings));
			
			// Added through the activity's platform FragmentManager under the tag
			// PermissionFragment. show commits a fragment transaction, so onCreateDialog runs
			// later on the main thread, not inside this call.
			newDialog.show(parent, "PermissionFragment");
		}
	}
}
