/*
 * Runs a runtime permission request inside a dialog fragment and reports the outcome to
 * PermissionCallbackManager under the caller's request code. onCreateDialog chooses one of three
 * paths: already granted, a rationale AlertDialog, or a direct system request whose answer arrives
 * in onRequestPermissionsResult. Denials go through handlePermissionsDenied, which in permission
 * mode 2 may first show a second dialog that points to the app settings. The code, texts and
 * permissions are saved in onSaveInstanceState and restored in onCreate, onActivityCreated and
 * onCreateView, so they survive re-creation.
 */
package ir.tapsell.sdk.permission;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ir.tapsell.sdk.AppSession;

@SuppressLint("NewApi")
public class PermissionDialog extends DialogFragment
{
	/**
	 * Set by newInstance or restored from saved state. If it is null, onCreateDialog reports a
	 * cancel without asking.
	 */
	String[] permissions = null;
	/**
	 * The caller's code, used only when reporting to PermissionCallbackManager. Every system
	 * request made here uses the fixed code 123 instead.
	 */
	Integer requestCode = null;
	
	private String title = null;
	private String positiveText = null;
	private String negativeText = null;
	private String settingsText = null;
	private String dontShowAgainText = null;
	
	public PermissionDialog() {}
	
	public static PermissionDialog newInstance(String[] permissions, Integer code, String title, String positive, String negative, String dontshow, String settings)
	{
		PermissionDialog newInstance = new PermissionDialog();
		
		newInstance.permissions = permissions;
		newInstance.requestCode = code;
		
		newInstance.positiveText = positive;
		newInstance.negativeText = negative;
		newInstance.title = title;
		newInstance.dontShowAgainText = dontshow;
		newInstance.settingsText = settings;
		
		return newInstance;
	}
	
	/**
	 * Reports a cancel rather than a denial. onCreateDialog uses it when there are no permissions
	 * to ask for.
	 */
	private void notifyDeniedAndDismiss()
	{
		PermissionCallbackManager.getInstance().notifyCanceled(requestCode);
		dismiss();
	}
	
	private void notifyGrantedAndDismiss(String[] permission)
	{
		PermissionCallbackManager.getInstance().notifyGranted(requestCode);
		dismiss();
	}
	
	/**
	 * The loop sets the flag as soon as any permission would show a rationale, and the flag then
	 * stays true. Example on API 23 or later in permission mode 2: for [A, B] where only B would
	 * show a rationale, the flag ends true and the denial is reported. If neither would show one,
	 * the flag stays false and the settings dialog appears instead.
	 */
	final void handlePermissionsDenied(String[] permission)
	{
		if (Build.VERSION.SDK_INT > 22)
		{
			if (AppSession.getInstance().getPermissionMode(getContext()) == 2)
			{
				boolean userRequestedActivity = false;
				
				for (String p : permission)
				{
					if (userRequestedActivity || shouldShowRequestPermissionRationale(p)) userRequestedActivity = true;
					else userRequestedActivity = false;
				}
				
				// the system will no longer ask, so offer the app settings instead
				if (!userRequestedActivity)
				{
					// One listener serves both buttons. Because of the early return, the denial on
					// this path is reported by SettingsClickListener's negative button, and the
					// fragment stays open until that alert is answered.
					SettingsClickListener dontAskAgain = new SettingsClickListener(this);
					new AlertDialog.Builder(getContext()).setMessage(dontShowAgainText).setPositiveButton(settingsText, dontAskAgain).setNegativeButton(negativeText, dontAskAgain).create().show();
					return;
				}
			}
		}
		PermissionCallbackManager.getInstance().notifyDenied(requestCode);
		dismiss();
	}
	
	/**
	 * Keys must match those written in onSaveInstanceState. An absent key leaves the field
	 * unchanged, so the values set by newInstance survive when nothing was saved.
	 */
	public void restoreArguments(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("REQUEST_CODE")) requestCode = savedInstanceState.getInt("REQUEST_CODE");
			if (savedInstanceState.containsKey("DIALOG_TITLE")) title = savedInstanceState.getString("DIALOG_TITLE");
			if (savedInstanceState.containsKey("DIALOG_POSITIVE")) positiveText = savedInstanceState.getString("DIALOG_POSITIVE");
			if (savedInstanceState.containsKey("DIALOG_NEGATIVE")) negativeText = savedInstanceState.getString("DIALOG_NEGATIVE");
			if (savedInstanceState.containsKey("DIALOG_DONTSHOWAGAIN")) dontShowAgainText = savedInstanceState.getString("DIALOG_DONTSHOWAGAIN");
			if (savedInstanceState.containsKey("DIALOG_SETTINGS")) settingsText = savedInstanceState.getString("DIALOG_SETTINGS");
			if (savedInstanceState.containsKey("PERMISSIONS")) permissions = savedInstanceState.getStringArray("PERMISSIONS"); 
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		
		restoreArguments(savedInstanceState);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		restoreArguments(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The granted and API 22-or-below paths report a result and dismiss, yet still fall
		// through to the super dialog at the end. Only the rationale case returns its own dialog.
		if (permissions != null)
		{
			if (Build.VERSION.SDK_INT > 22)
			{
				boolean granted = true;
				boolean dialog = false;
				
				// Every permission is checked: granted ends false if any one is missing, and
				// dialog ends true if any one would show a rationale. If neither holds, the system
				// is asked directly with code 123.
				for (String p : permissions)
				{
					if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) granted = false;
					if (shouldShowRequestPermissionRationale(p)) dialog = true;
				}
				
				if (granted) notifyGrantedAndDismiss(permissions);
				else if (dialog)
				{
					RationaleClickListener rationale = new RationaleClickListener(this); 
					return new AlertDialog.Builder(getContext()).setMessage(title).setPositiveButton(positiveText, rationale).setNegativeButton(negativeText, rationale).create();
				}
				else requestPermissions(permissions, 123);
			}
			else
			{
				// Before API 23 permissions are fixed at install, so this branch only reports the
				// current state and dismisses without asking.
				boolean allGranted = true;
				
				for (String p : permissions)
				{
					if (getContext().checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) allGranted = false;
				}
				
				if (allGranted) notifyGrantedAndDismiss(permissions);
				else handlePermissionsDenied(permissions);
				
				this.dismiss();
			}
		}
		else
		{
			notifyDeniedAndDismiss();
		}
		
		return super.onCreateDialog(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View retVal = super.onCreateView(inflater, container, savedInstanceState);
		
		restoreArguments(savedInstanceState);
		
		return retVal;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the fixed internal code is handled. The requestCode parameter shadows the field,
		// and the field is the code that gets reported.
		if (requestCode == 123)
		{
			// A null or empty result array is treated as a denial. Otherwise a single entry that
			// is not granted is enough to deny.
			if ((grantResults != null) && (grantResults.length > 0))
			{		
				boolean allGranted = true;
				
				for (int g : grantResults)
				{
					if (g != PackageManager.PERMISSION_GRANTED) allGranted = false;
				}
				
				// Here permissions is the array the system returned, which shadows the field. If
				// that array is empty, the loop in handlePermissionsDenied never sets its flag, so
				// in mode 2 the settings dialog is shown.
				if (allGranted) notifyGrantedAndDismiss(permissions);
				else handlePermissionsDenied(permissions);
			}
			else
			{
				handlePermissionsDenied(permissions);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Only non-null values are written, so restoreArguments leaves the matching field
		// untouched for any value that was null.
		if (outState != null)
		{
			if (requestCode != null) outState.putInt("REQUEST_CODE", requestCode);
			if (negativeText != null) outState.putString("DIALOG_NEGATIVE", negativeText);
			if (positiveText != null) outState.putString("DIALOG_POSITIVE", positiveText);
			if (title != null) outState.putString("DIALOG_TITLE", title);
			if (settingsText != null) outState.putString("DIALOG_SETTINGS", settingsText);
			if (dontShowAgainText != null) outState.putString("DIALOG_DONTSHOWAGAIN", dontShowAgainText);
			if (permissions != null) outState.putStringArray("PERMISSIONS", permissions);
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		Dialog dlg = getDialog();
		// Only the rationale AlertDialog reaches this point. Setting View listeners on its buttons
		// after it is shown replaces the DialogInterface handling, so a click no longer dismisses
		// it automatically. Positive asks again, and negative goes to denial handling, while the
		// dialog stays up.
		if ((dlg != null) && (dlg instanceof AlertDialog))
		{
			AlertDialog alert = (AlertDialog)dlg;
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RetryButtonListener(this));
		    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelButtonListener(this));
		}
	}
}
