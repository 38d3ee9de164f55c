/*
 * A named feature that, as shown, only passes its code and the name "Sensors" to APFeature and
 * adds no behaviour of its own.
 */
package com.prilerio.androidprimitive;

public class AP_Sensors extends APFeature {
	/** the name of this feature, used to log info */
	private static final String f_FeatureName = "Sensors";


	/**
	 * Creates a new instance of a Feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 */
	public AP_Sensors(int a_FeatureCode) {
		// Call super class contructor to initialize class
		super(a_FeatureCode, f_FeatureName);
	}
}
