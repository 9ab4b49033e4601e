/*
 * Reports that a zone has no ad, on the main thread, through the first CacheInfo mode that
 * matches. Native mode calls onNoAdAvailable on each listener of the zone, or of the global list
 * for a null key, and then unregisters them. The other modes pass just the zone key.
 */
package ir.tapsell.sdk.permission;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AdEventBroadcaster;
import ir.tapsell.sdk.AdListener;
import ir.tapsell.sdk.BridgeEventPublisher;
import ir.tapsell.sdk.EventPublisher;
import ir.tapsell.sdk.model.CacheInfo;
import ir.tapsell.sdk.model.ZoneIdJsonRequest;

import java.util.List;

class NoAdTask implements Runnable
{
	final AdCallbackDispatcher owner;
	final String key;

	NoAdTask(AdCallbackDispatcher owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void run()
	{
		if (CacheInfo.usesNativeListeners())
		{
			List<AdListener> list;
			if (key != null)
			{
				if (owner.listenersByKey != null) {
					// An unknown zone yields an empty list, so no callback is made and the remove
					// does nothing.
					list = owner.listenersByKey.containsKey(key) ? owner.listenersByKey.get(key) : owner.createListenerList();
					for (AdListener listener : list)
					{
						if (listener != null) {
							listener.onNoAdAvailable();
						}
					}
					owner.listenersByKey.remove(key);
				}
			}
			else if (key == null && owner.globalListeners != null)
			{
				for (AdListener listener : owner.globalListeners)
				{
					if (listener != null) {
						listener.onNoAdAvailable();
					}
				}
				owner.globalListeners.clear();
			}
		}
		else if (CacheInfo.usesUnity())
		{
			// The Unity message wraps the key as JSON. The publisher modes below take the raw key,
			// which may be null.
			UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable", (new ZoneIdJsonRequest(key)).toJson());
		}
		else if (CacheInfo.usesEventBroadcaster())
		{
			AdEventBroadcaster.notifyNoAdAvailable(key);
		}
		else if (CacheInfo.usesEventPublisher())
		{
			EventPublisher.notifyNoAdAvailable(key);
		}
		else if (CacheInfo.usesBridgeEventPublisher())
		{
			BridgeEventPublisher.notifyNoAdAvailable(key);
		}
	}
}
