/*
 * Delivers an error message for a zone on the main thread, using the first CacheInfo delivery mode
 * that matches. In native mode an error is terminal. After onError is called on each listener, the
 * zone's entry is removed, or the global list is cleared for a null key. A listener registered
 * once therefore hears at most one error.
 */
package ir.tapsell.sdk.permission;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.AdEventBroadcaster;
import ir.tapsell.sdk.AdListener;
import ir.tapsell.sdk.BridgeEventPublisher;
import ir.tapsell.sdk.EventPublisher;
import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.model.CacheInfo;
import ir.tapsell.sdk.model.ZoneErrorJsonResponse;
import ir.tapsell.sdk.model.ZoneErrorResponse;
import ir.tapsell.sdk.model.ZoneErrorResponseAlt;
import ir.tapsell.sdk.model.ZoneErrorResponseB;

import java.util.List;

class AdErrorTask implements Runnable
{
	final AdCallbackDispatcher owner;
	final String key;
	final String message;

	AdErrorTask(AdCallbackDispatcher owner, String key, String message)
	{
		this.owner = owner;
		this.key = key;
		this.message = message;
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
					// An unknown zone yields a fresh empty list, so no listener is called and the
					// remove below does nothing.
					list = owner.listenersByKey.containsKey(key) ? owner.listenersByKey.get(key) : owner.createListenerList();
					for (AdListener listener : list)
					{
						if (listener != null) {
							listener.onError(message);
						}
					}
					owner.listenersByKey.remove(key);
				}
			}
			else if (key == null && owner.globalListeners != null)
			{
				// If a global listener throws, the remaining listeners are skipped, but the
				// exception is logged here. The global list is still cleared below.
				try
				{
					for (AdListener listener : owner.globalListeners)
					{
						if (listener != null) {
							listener.onError(message);
						}
					}
				}
				catch (Throwable th)
				{
					ErrorLogger.log(th);
				}
				owner.globalListeners.clear();
			}
		}
		else if (CacheInfo.usesUnity())
		{
			// Non-native modes forward only the zone key and the message and leave the listener
			// collections untouched.
			UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError", new ZoneErrorJsonResponse(key, message).toJson());
		}
		else if (CacheInfo.usesEventBroadcaster())
		{
			AdEventBroadcaster.notifyError(new ZoneErrorResponseB(key, message));
		}
		else if (CacheInfo.usesEventPublisher())
		{
			EventPublisher.notifyError(new ZoneErrorResponseAlt(key, message));
		}
		else if (CacheInfo.usesBridgeEventPublisher())
		{
			BridgeEventPublisher.notifyError(new ZoneErrorResponse(key, message));
		}
	}
}
