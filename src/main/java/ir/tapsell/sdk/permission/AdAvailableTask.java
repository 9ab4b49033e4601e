/*
 * Delivers an ad-available event for one zone on the main thread. The event goes out through the
 * first CacheInfo mode that matches: native AdListener callbacks, a Unity message, or one of three
 * publisher classes. The native path reads the listener map and global list of the owning
 * AdCallbackDispatcher. Unlike the other event tasks, it leaves those listeners registered, so the
 * same listener can hear later events.
 */
package ir.tapsell.sdk.permission;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AdEventBroadcaster;
import ir.tapsell.sdk.AdListener;
import ir.tapsell.sdk.BridgeEventPublisher;
import ir.tapsell.sdk.EventPublisher;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.model.AdZoneJsonRequest;
import ir.tapsell.sdk.model.AdZoneRequest;
import ir.tapsell.sdk.model.AdZoneRequestAlt;
import ir.tapsell.sdk.model.AdZoneRequestB;
import ir.tapsell.sdk.model.CacheInfo;

import java.util.List;

class AdAvailableTask implements Runnable
{
	final AdCallbackDispatcher owner;
	final String key;
	final TapsellAd ad;

	AdAvailableTask(AdCallbackDispatcher owner, String key, TapsellAd ad)
	{
		this.owner = owner;
		this.key = key;
		this.ad = ad;
	}

	@Override
	public void run()
	{
		if (CacheInfo.usesNativeListeners())
		{
			// A zone key with no registered list fails both tests and the event is dropped. Only a
			// null key reaches the global listeners.
			if (key != null && owner.listenersByKey != null && owner.listenersByKey.containsKey(key))
			{
				List<AdListener> listeners = owner.listenersByKey.get(key);
				for (AdListener listener : listeners)
				{
					if (listener != null) {
						listener.onAdAvailable(ad);
					}
				}
			}
			else if (key == null && owner.globalListeners != null)
			{
				for (AdListener listener : owner.globalListeners)
				{
					if (listener != null) {
						listener.onAdAvailable(ad);
					}
				}
			}
		}
		else if (CacheInfo.usesUnity())
		{
			// Every non-native mode first stores the ad with TapsellExtraPlatforms and then sends
			// only the zone key and the ad's id. ad must be non-null here because getId is called
			// on it.
			TapsellExtraPlatforms.cacheAd(ad);
			UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable", (new AdZoneJsonRequest(key, ad.getId())).toJson());
		}
		else if (CacheInfo.usesEventBroadcaster())
		{
			TapsellExtraPlatforms.cacheAd(ad);
			AdEventBroadcaster.notifyAdAvailable(new AdZoneRequestB(key, ad.getId()));
		}
		else if (CacheInfo.usesEventPublisher())
		{
			TapsellExtraPlatforms.cacheAd(ad);
			EventPublisher.notifyAdAvailable(new AdZoneRequestAlt(key, ad.getId()));
		}
		else if (CacheInfo.usesBridgeEventPublisher())
		{
			TapsellExtraPlatforms.cacheAd(ad);
			BridgeEventPublisher.notifyAdAvailable(new AdZoneRequest(key, ad.getId()));
		}
	}
}
