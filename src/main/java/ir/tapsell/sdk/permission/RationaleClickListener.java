/*
 * Handles the two buttons of the rationale dialog. Positive asks the system again with the
 * internal code 123 on API 23 and above, and negative hands the fragment's permissions to denial
 * handling. Any other button is ignored.
 */
package ir.tapsell.sdk.permission;

import android.content.DialogInterface;
import android.os.Build;

class RationaleClickListener implements DialogInterface.OnClickListener
{
	final PermissionDialog dialog;

	RationaleClickListener(PermissionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		switch (i)
		{
			case DialogInterface.BUTTON_POSITIVE:
				if(Build.VERSION.SDK_INT > 22) dialog.requestPermissions(dialog.permissions, 123);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.handlePermissionsDenied(dialog.permissions);
				break;
		}
	}
}
