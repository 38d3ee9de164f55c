package com.prilerio.androidprimitive;

public class AP_HelloWorld extends APFeature {
	/** the name of this feature, used to log info */
	private static final String f_FeatureName = "HelloWorld";


	/**
	 * Creates a new instance of a Feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 */
	public AP_HelloWorld(int a_FeatureCode) {
		// Call super class contructor to initialize class
		super(a_FeatureCode, f_FeatureName);
	}

	/** Answers with a message */
	public String GetMessage() {
		// Returns a fixed string; this feature uses no request codes and sends no Unity messages.
		return "Hello World!";
	}
}
