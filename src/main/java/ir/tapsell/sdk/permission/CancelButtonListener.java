/*
 * Sends a click on the dialog's negative button to the fragment's denial handling, passing the
 * fragment's stored permissions.
 */
package ir.tapsell.sdk.permission;

import android.view.View;

class CancelButtonListener implements View.OnClickListener
{
	final PermissionDialog dialog;

	CancelButtonListener(PermissionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		dialog.handlePermissionsDenied(dialog.permissions);
	}
}
