/*
 * Issues the system permission request again with the internal code 123 when the dialog's positive
 * button is clicked. Below API 23 the click does nothing.
 */
package ir.tapsell.sdk.permission;

import android.os.Build;
import android.view.View;

class RetryButtonListener implements View.OnClickListener
{
	final PermissionDialog dialog;

	RetryButtonListener(PermissionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		if(Build.VERSION.SDK_INT > 22) dialog.requestPermissions(dialog.permissions, 123);
	}
}
