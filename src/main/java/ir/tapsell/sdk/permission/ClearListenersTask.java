/*
 * Unregisters a zone's listeners, or every global listener for a null key, on the main thread.
 * Because it runs there, it takes effect after any notification posted earlier. Only the
 * native-listener branch touches the lists.
 */
package ir.tapsell.sdk.permission;

import ir.tapsell.sdk.model.CacheInfo;

class ClearListenersTask implements Runnable
{
	final AdCallbackDispatcher owner;
	final String key;

	ClearListenersTask(AdCallbackDispatcher owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void run()
	{
		if (CacheInfo.usesNativeListeners())
		{
			if (key != null)
			{
				owner.listenersByKey.remove(key);
			}
			else
			{
				owner.globalListeners.clear();
			}
		}
		else if (!CacheInfo.usesUnity() && !CacheInfo.usesEventBroadcaster() && !CacheInfo.usesEventPublisher())
		{
			CacheInfo.usesBridgeEventPublisher();
		}
	}
}
