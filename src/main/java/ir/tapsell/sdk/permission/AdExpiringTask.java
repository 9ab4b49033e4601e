/*
 * Tells a zone that its ad is expiring, on the main thread, through the first CacheInfo mode that
 * matches. In native mode it calls onExpiring on the zone's listeners, or on the global ones for a
 * null key, and then unregisters them. The owner must call addListener again to keep hearing about
 * that zone. The other modes forward the zone key and the ad's id.
 */
package ir.tapsell.sdk.permission;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AdEventBroadcaster;
import ir.tapsell.sdk.AdListener;
import ir.tapsell.sdk.BridgeEventPublisher;
import ir.tapsell.sdk.EventPublisher;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.model.AdZoneJsonRequest;
import ir.tapsell.sdk.model.AdZoneRequest;
import ir.tapsell.sdk.model.AdZoneRequestAlt;
import ir.tapsell.sdk.model.AdZoneRequestB;
import ir.tapsell.sdk.model.CacheInfo;

import java.util.List;

class AdExpiringTask implements Runnable
{
	final AdCallbackDispatcher owner;
	final String key;
	final TapsellAd ad;

	AdExpiringTask(AdCallbackDispatcher owner, String key, TapsellAd ad)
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
			List<AdListener> list;
			if (key != null)
			{
				if (owner.listenersByKey != null) {
					// A zone with no entry gets an empty list, so neither the loop nor the remove
					// has any effect.
					list = owner.listenersByKey.containsKey(key) ? owner.listenersByKey.get(key) : owner.createListenerList();
					// In this task the keyed branch is the guarded one. A listener that throws is
					// logged, and the zone entry is still removed.
					try {
						for (AdListener listener : list) {
							if (listener != null) {
								listener.onExpiring(ad);
							}
						}
					} catch (Throwable th) {
						ErrorLogger.log(th);
					}
					owner.listenersByKey.remove(key);
				}
			}
			else if (key == null && owner.globalListeners != null)
			{
				for (AdListener listener : owner.globalListeners)
				{
					if (listener != null) {
						listener.onExpiring(ad);
					}
				}
				owner.globalListeners.clear();
			}
		}
		else if (CacheInfo.usesUnity())
		{
			// ad must be non-null in every non-native mode because its id is read. Unlike the
			// available task, these branches do not cache the ad.
			UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring", (new AdZoneJsonRequest(key, ad.getId())).toJson());
		}
		else if (CacheInfo.usesEventBroadcaster())
		{
			AdEventBroadcaster.notifyExpiring(new AdZoneRequestB(key, ad.getId()));
		}
		else if (CacheInfo.usesEventPublisher())
		{
			EventPublisher.notifyExpiring(new AdZoneRequestAlt(key, ad.getId()));
		}
		else if (CacheInfo.usesBridgeEventPublisher())
		{
			BridgeEventPublisher.notifyExpiring(new AdZoneRequest(key, ad.getId()));
		}
	}
}
