/*
 * Holds one vibration pattern of a Creative: an intensity and a list of timestamps, exposed
 * through getters only.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;
import java.util.List;

public class VibrationPattern implements Serializable {
	private double intensity;
	private List<Long> timestamps;

	public double getIntensity() {
		return intensity;
	}

	public List<Long> getTimestamps() {
		return timestamps;
	}
}
