/*
 * Answers the alert shown when the system will no longer ask for a permission. Positive opens this
 * app's details page in system settings, and negative reports a denial for the fragment's request
 * code. Both close the alert and then the permission fragment.
 */
package ir.tapsell.sdk.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

class SettingsClickListener implements DialogInterface.OnClickListener
{
	final PermissionDialog dialog;

	SettingsClickListener(PermissionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		switch (i)
		{
			// This path sends no result to PermissionCallbackManager. It only opens settings and
			// closes both dialogs.
			case DialogInterface.BUTTON_POSITIVE:
				dialogInterface.dismiss();

				if (Build.VERSION.SDK_INT > 8)
				{
					Intent openSettings = new Intent();
					openSettings.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Uri uri = Uri.fromParts("package", dialog.getActivity().getPackageName(), null);
					openSettings.setData(uri);
					dialog.startActivity(openSettings);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialogInterface.dismiss();
				PermissionCallbackManager.getInstance().notifyDenied(dialog.requestCode);
				break;
			// Any other button returns early, which skips the dismiss below and leaves the
			// permission fragment open.
			default:
				return;
		}
		dialog.dismiss();
	}
}
