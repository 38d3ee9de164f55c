package com.prilerio.androidprimitive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
AP Features are responsible for all the AP functions.

To add a new feature :
- create a class APFeatureName extending APFeature
- implement its business logic
*/

public abstract class APFeature {
	/** temporary file name used to resize images (camera and gallery lib) */
	public static final String f_TemporaryImageName = "AP_temp.jpg";

	/** character used as a separator in messages to unity */
	private final char f_UnitySendMessageSeparator = '*';

	/** The feature code of the current implementation, used to offset activity codes */
	private int m_FeatureCode;
	
	/** A name for the feature, used mainly in debug messages */
	private String m_FeatureName;
	
	/** The AndroidPrimitive instance */
	private AndroidPrimitive m_CoreInstance;

	/**
	 * Creates a new instance of a Feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 * @param a_FeatureName a readable name for logging purposes
	 */
	public APFeature(int a_FeatureCode, String a_FeatureName) {
		// Set variables
		m_FeatureCode = a_FeatureCode;
		m_FeatureName = a_FeatureName;
		// Get AndroidPrimitive instance
		m_CoreInstance = AndroidPrimitive.Instance;
	}
	
	/* **********************************************
	 * Helpers for subclass
	 */

	/**
	 * Gets the package name of the app,
	 * Unlike the other helpers it should not be required, please use Unity's PackageName instead.
	 **/
	protected String getPackageName() {
		// Goes through the instance captured at construction, so AndroidPrimitive.Instance must
		// already be set when any feature is built.
		return m_CoreInstance.getActivity().getPackageName();
	}
	
	/** 
	 * Starts an activity
	 * Should only be used to start an activity *without* result! 
	 * @param a_Intent: the intent to start
	 **/
	protected void startActivity(Intent a_Intent) {
		m_CoreInstance.startActivity(a_Intent);
	}
	
	/** 
	 * Starts an activity requested a result
	 * Will dispatch result to onActivityResult with an offset a_RequestCode
	 * @param a_Intent: the intent to start
	 * @param a_RequestCode: an identifier by which you can filter results in onActivityResult
	 **/
	protected void startActivityForResult(Intent a_Intent, int a_RequestCode) {
		// All features share one request code space: feature code 3 with request 1 becomes 301.
		// Local codes must stay within 0..99, or they spill into the next feature's range.
		m_CoreInstance.startActivityForResult(a_Intent, m_FeatureCode*AndroidPrimitive.f_FeatureMaskValue + a_RequestCode);
	}

	/**
	 * Called when an activity has returned a result
	 * @param a_RequestCode: an identifier that allows to filter a specific type of request
	 * @param a_ResultCode: the result returned by the activity
	 * @param a_Intent: optional intent data
	 */
	protected void onActivityResult(int a_RequestCode, int a_ResultCode, Intent a_Intent) {
		// Override in implementations
	}
	
	/**
	 * Checks and asks for a dangerous permission if needed.
	 * If not granted, onRequestPermissionResult will be called with result.
	 * This takes for granted that the user explained what we're asking for before we get to this point.
	 * @param a_DangerousPermission this needs to be one of the dangerous permissions id
	 * @param a_RequestCode an identifier that allows to filter a specific type of request
	 * @return true if the permission is already granted.
	 */
	protected boolean checkAndRequestPermission(String a_DangerousPermission, int a_RequestCode) {
		// Uses the same feature code × 100 offset as startActivityForResult. Permission results
		// come back through onRequestPermissionsResult, not onActivityResult.
		return m_CoreInstance.checkAndRequestPermission(a_DangerousPermission, m_FeatureCode*AndroidPrimitive.f_FeatureMaskValue + a_RequestCode);
	}
	
	/**
	 * Called when a dangerous permission is requested. Check Android's documentation for this function for more info.
	 * @param a_RequestCode: an identifier that allows to filter a specific type of request
	 * @param a_Permissions: the list of permissions asked for
	 * @param a_GrantResult: results for permissions.
	 */
	protected void onRequestPermissionsResult(int a_RequestCode, String[] a_Permissions, int[] a_GrantResult) {
		// Override in implementations
	}
	
	/**
	 * Gets the current context of the app, be careful with it.
	 * @return The current context.
	 */
	protected Context GetContext() {
		// Reads AndroidPrimitive.Instance on every call instead of using the reference kept at
		// construction.
		return AndroidPrimitive.Instance.GetContext();
	}
	
	/* **********************************************
	 * Helpers for AndroidPrimitive
	 */

	/** Registers this feature to be paused on activity pause and resumed on activity resume */
	protected void RegisterPausableFeature() {
		m_CoreInstance.RegisterPausableFeature(this);
	}
	
	/** Called when your activity's onResume() method is called. See android doc for details. */
	protected void onResume() {
	}
	
	/** Called when your activity's onPause() method is called. See android doc for details. */
	protected void onPause() {
	}	
	
	/* **********************************************
	 * Unity Messaging
	 */


	/** Sends a message to Unity with result as parameter
	 * Formats multiple parameters into parameter1*parameter2
	 * @param a_CallbackMethod: the name of the method to call
	 * @param a_CallbackData: the data, you can send multiple parameters with following types:
	 * Byte, Short, Integer, Float, Double, Boolean, Character, String, char[], byte[], int[], short[], long[], float[], double[], Object[]
	 **/
	protected void UnitySendMessage(String a_CallbackMethod, Object... a_CallbackData) {
		// We need to call the callback method with a string containing multiple params put together.
		StringBuilder l_CallbackParams = new StringBuilder();

		// Build callback params
		l_CallbackParams.append(a_CallbackData[0].toString());
		// Index 0 is appended before this loop without a length check, so at least one non-null
		// value is required. Each later value gets a separator first, e.g. ("a", 2, 0.5f) gives
		// "a*2*0.5".
		for(int l_ParamIndex = 1; l_ParamIndex < a_CallbackData.length; l_ParamIndex++) {
			// A value that itself contains '*' cannot be told apart from two separate values on
			// the receiving side.
			l_CallbackParams.append(f_UnitySendMessageSeparator);
			l_CallbackParams.append(a_CallbackData[l_ParamIndex].toString());
		}
		// Log in logcat
		Log.d("AndroidPrimitive", "[" + m_FeatureName + "] Sending message "+ a_CallbackMethod +" with result " + l_CallbackParams.toString());
		// Send the message
		m_CoreInstance.UnitySendMessage(a_CallbackMethod, l_CallbackParams.toString());
	}
		

	/* **********************************************
	 * Images helpers
	 */

	/** Reusable helper function to get the image temporary file location */
	public static String GetTemporaryImageLocation() {
		// One fixed path under the app's data directory, e.g. <dataDir>/AP_temp.jpg, so only one
		// temporary image exists at a time.
		return String.format("%s/%s", AndroidPrimitive.Instance.GetContext().getApplicationInfo().dataDir, APFeature.f_TemporaryImageName);
	}
}
