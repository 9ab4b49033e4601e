/*
 * Asks the store app's login-check service, through a bound Android service, whether the user is
 * signed in, and reports the answer once through a callback. GetLoginStatus binds using the
 * activity held by CafeBazaarBridge, so the bridge must already hold an activity. The connection
 * keeps the callback, queries isLoggedIn when the binding arrives, calls back and then unbinds.
 * The static fields hold only the most recent connection and service.
 */
package com.AlnoVik.cafebazaarplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jaldatia.bazaar.ILoginCheckService;

public class BazaarLoginCheck {
	private static final String TAG = "Unity";
	static LoginCheckServiceConnection connection;
	static ILoginCheckService service;

	public static interface LoginCheckResult {
		void OnLoginResult(boolean result);
	}

	public static void GetLoginStatus(LoginCheckResult callback) {
		Log.i(TAG, "initService()");
		connection = new LoginCheckServiceConnection(callback);
		Intent intent = new Intent(
				"com.jaldatia.bazaar.service.LoginCheckService.BIND");
		intent.setPackage("com.jaldatia.bazaar");
		// bindService returns false when no matching service can be bound; then onServiceConnected
		// never runs and the outcome is only logged.
		boolean value = CafeBazaarBridge.GetMainActivity().bindService(
				intent, connection, Context.BIND_AUTO_CREATE);
		Log.e(TAG, "initService() bound value: " + value);
	}
	
	private static void releaseService() {
		CafeBazaarBridge.GetMainActivity().unbindService(connection);
		connection = null;
		Log.d(TAG, "releaseService(): unbound.");
	}

	public static class LoginCheckServiceConnection implements
			ServiceConnection {
		private static final String TAG = "Unity";
		
		private LoginCheckResult myResult;

		public LoginCheckServiceConnection(LoginCheckResult callback) {
			super();
			this.myResult = callback;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			service = ILoginCheckService.Stub.asInterface(boundService);
			// Any remote failure leaves the result false, so the caller cannot tell an error from
			// a signed-out user.
			boolean result = false;
			try {
				result = service.isLoggedIn();
			} catch (Exception e) {
				e.printStackTrace();
			}
			myResult.OnLoginResult(result);
			Log.e(TAG, "onServiceConnected(): Connected");
			// Unbinds right after the single answer, so each binding serves one query.
			BazaarLoginCheck.releaseService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			Log.e(TAG, "onServiceDisconnected(): Disconnected");
		}
	}

}
