/*
 * Base data of one suggestion, generic in its creative type: id, validation rule, tracker,
 * call-to-action id and expiry. toRequestModel turns it into a SuggestionRequest, and isValid
 * checks the validation rule against the apps installed on the device.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.log.ErrorLogger;
import ir.tapsell.sdk.network.requestmodels.SuggestionRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public abstract class Suggestion<T extends BaseCreative> implements Serializable {
	@SerializedName("suggestionId")
	private UUID suggestionId;

	@SerializedName("suggestionValidationRule")
	private ValidationRule validationRule;

	@SerializedName("tracker")
	private Tracker tracker;

	@SerializedName("creative")
	private T creative;

	@SerializedName("callToActionId")
	private UUID callToActionId;

	@SerializedName("expirationTimeInMillis")
	private Long expirationTimeInMillis;

	public UUID getSuggestionId() {
		return suggestionId;
	}

	/**
	 * The request carries only the id, the given cache type and an empty params map.
	 */
	public SuggestionRequest toRequestModel(Integer requestedCacheType) {
		SuggestionRequest suggestionRequest = new SuggestionRequest();
		suggestionRequest.setCacheType(requestedCacheType);
		suggestionRequest.setSuggestionId(suggestionId);
		suggestionRequest.setParams(new HashMap<>());
		return suggestionRequest;
	}

	/**
	 * A missing rule, a missing rule type or any type other than 2 or 3 counts as valid.
	 */
	public boolean isValid(Context context) {
		if (validationRule == null)
			return true;
		if (validationRule.getType() == null)
			return true;
		int type = validationRule.getType();
		if (type == 2) {
			// invalid when the given package is installed
			if (validationRule.getPackageName() == null) {
				return true;
			}
			PackageManager packageManager = context.getPackageManager();
			for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
				if (validationRule.getPackageName().equals(applicationInfo.packageName)) {
					return false;
				}
			}
			return true;
		} else if (type == 3) {
			// invalid when the given package is installed at or above the minimum version; no
			// package name counts as valid, as for type 2
			if (validationRule.getPackageName() == null) {
				return true;
			}
			PackageManager packageManager = context.getPackageManager();
			for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
				if (validationRule.getPackageName().equals(applicationInfo.packageName)) {
					try {
						// Example for type 3 with minVersion 50: installed versionCode 40 stays
						// valid, 60 is invalid; a minVersion of null or -1 makes any installed
						// version invalid, and a package lookup that fails counts as valid.
						if (validationRule.getMinVersion() != null && validationRule.getMinVersion() != -1
								&& packageManager.getPackageInfo(applicationInfo.packageName, 0).versionCode < validationRule.getMinVersion())
							return true;
					} catch (PackageManager.NameNotFoundException e) {
						ErrorLogger.logWithTag("AppSuggestion", e);
						return true;
					}
					return false;
				}
			}
			return true;
		}
		return true;
	}

	public UUID getCallToActionId() {
		return callToActionId;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public Long getExpirationTimeInMillis() {
		return expirationTimeInMillis;
	}

	public T getCreative() {
		return creative;
	}
}
