/*
 * Holds per-zone and global ad listeners and turns each notify or clear call into a task posted to
 * the main looper. The task classes in this package run on the UI thread in posting order. They
 * read the package-private globalListeners and listenersByKey fields directly. Both collections
 * are synchronized wrappers, and addListener changes them on whatever thread calls it rather than
 * through the handler.
 */
package ir.tapsell.sdk.permission;

import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.AdListener;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final class AdCallbackDispatcher {
	private final static Semaphore lock;
	private static AdCallbackDispatcher instance = null;
	/**
	 * Bound to the main looper when the class loads, so every posted task runs on the UI thread
	 * whichever thread called notify.
	 */
	public final static Handler mainHandler;

	static {
		lock = new Semaphore(1);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	final List<AdListener> globalListeners;
	final Map<String, List<AdListener>> listenersByKey;

	public AdCallbackDispatcher()
	{
		globalListeners = createListenerList();
		listenersByKey = Collections.synchronizedMap(new HashMap<String, List<AdListener>>());
	}

	/**
	 * The acquire is not interrupted, so creation always holds the lock.
	 */
	public static AdCallbackDispatcher getInstance()
	{
		// Double-checked creation: the outer test skips the semaphore once an instance exists. The
		// inner test stops a second instance from being built by a thread that was waiting for the
		// lock.
		if (instance == null)
		{
			try
			{
				lock.acquireUninterruptibly();
			}
			catch (Throwable th)
			{
				ErrorLogger.log(th);
			}
			if (instance == null)
			{
				instance = new AdCallbackDispatcher();
			}
			lock.release();
		}

		return instance;
	}

	/**
	 * Each call returns a new, empty synchronized list. The terminal-event tasks also call it to
	 * get an empty list to loop over when a zone has no entry.
	 */
	final List<AdListener> createListenerList()
	{
		return Collections.synchronizedList(new ArrayList<AdListener>());
	}

	public void clearListeners(final String zoneId)
	{
		mainHandler.post(new ClearListenersTask(this, zoneId));
	}

	/**
	 * Replaces rather than appends, so afterwards the zone, or the global list for a null zoneId,
	 * holds just this one listener. Example: addListener(z, A) then addListener(z, B) leaves [B]
	 * under z.
	 */
	public void addListener(String zoneId, AdListener listener)
	{
		if (zoneId != null)
		{
			List<AdListener> list = listenersByKey.get(zoneId);
			if (list != null) {
				list.clear();
			} else {
				list = createListenerList();
			}
			list.add(listener);
			listenersByKey.put(zoneId, list);
		} else {
			globalListeners.clear();
			globalListeners.add(listener);
		}
	}

	/**
	 * Like the other notify methods, this returns at once, and delivery happens later when the
	 * main thread runs the task.
	 */
	public void notifyAdAvailable(final String zoneId, final TapsellAd ad)
	{
		mainHandler.post(new AdAvailableTask(this, zoneId, ad));
	}

	public void notifyError(final String zoneId, final String message)
	{
		mainHandler.post(new AdErrorTask(this, zoneId, message));
	}

	public void notifyNoAd(final String zoneId)
	{
		mainHandler.post(new NoAdTask(this, zoneId));
	}

	public void notifyAdExpiring(final String zoneId, final TapsellAd ad)
	{
		mainHandler.post(new AdExpiringTask(this, zoneId, ad));
	}

	public void notifyNoNetwork(final String zoneId)
	{
		mainHandler.post(new NoNetworkTask(this, zoneId));
	}

}
