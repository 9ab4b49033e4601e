/*
 * Adds the call-to-action data, skip setting and vibration patterns to the base creative;
 * hasValidCta checks that the action fields needed by the cta type are present.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Creative extends BaseCreative implements Serializable {
	@SerializedName("ctaType")
	private Integer ctaType;

	@SerializedName("ctaUrl")
	private String ctaUrl;

	@SerializedName("action")
	private Action action;

	@SerializedName("skipStartPercentage")
	private SkipSetting skipStartPercentage;

	@SerializedName("vibrationPatterns")
	private List<VibrationPattern> vibrationPatterns;

	public Action getAction() {
		return action;
	}

	public SkipSetting getSkipStartPercentage() {
		return skipStartPercentage;
	}

	public String getCtaUrl() {
		return ctaUrl;
	}

	public Integer getCtaType() {
		return ctaType;
	}

	/**
	 * Types 1 and 3 need a ctaUrl plus an action of type 1 with a value; type 2 needs only a
	 * ctaUrl. Example: ctaType 2 with a url gives true, ctaType 4 gives false.
	 */
	public boolean hasValidCta() {
		if (ctaType == null) {
			return false;
		} else if (ctaType == 3 || ctaType == 1) {
			return action != null && ctaUrl != null && action.getType() != null && action.getType() == 1 && action.getValue() != null;
		} else if (ctaType == 2) {
			return ctaUrl != null;
		}
		return false;
	}

	public List<VibrationPattern> getVibrationPatterns() {
		return vibrationPatterns;
	}
}
