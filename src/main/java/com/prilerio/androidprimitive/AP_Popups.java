package com.prilerio.androidprimitive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Dialogs shown on the current context. Each button reports its index to Unity as a string through
 * AP_PopupCallback.
 */
public class AP_Popups extends APFeature {
	/** the name of this feature, used to debug */
	private static final String f_FeatureName = "Popups";
	
	/** Handles UI displayed on top of the unity activity */
	private ProgressDialog m_ProgressDialog;


	/**
	 * Creates a new instance of the popups feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 */
	public AP_Popups(int a_FeatureCode) {
		// Call super class contructor to initialize class
		super(a_FeatureCode, f_FeatureName);
	}
	
	/*****************************************************************************************************************************/
	/**
	 * Display a popup with one button
	 * Result is sent back in callback method with as result "0" for button 0
	 * @param a_Title: title to show in popup's bar
	 * @param a_Message: message to show
	 * @param a_Option0Text: label to give to button 0
	 **/
	public void DisplayOneButtonPopup(String a_Title, String a_Message, String a_Option0Text) {
		AlertDialog.Builder l_PopupBuilder = GetBasePopupBuilder(a_Title, a_Message);
		
		// Display popup
		l_PopupBuilder.setPositiveButton(a_Option0Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "0");
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Dismissing without a button press reports the same "0" as the only button.
				UnitySendMessage("AP_PopupCallback", "0");				
			}						
		})
		.show();
	}
	
	/**
	 * Display a pop-up with two buttons
	 * Result is sent back in callback method with as result "0" for button 0 and "1" for button 1
	 * @param a_Title: title to show in popup's bar
	 * @param a_Message: message to show
	 * @param a_Option0Text: label to give to button 0
	 * @param a_Option1Text: label to give to button 1
	 **/
	public void DisplayTwoButtonPopup(String a_Title, String a_Message, String a_Option0Text, String a_Option1Text) {
		AlertDialog.Builder l_PopupBuilder = GetBasePopupBuilder(a_Title, a_Message);
				
		// Display popup
		l_PopupBuilder.setPositiveButton(a_Option0Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "0");
			}
		})
		.setNegativeButton(a_Option1Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "1");
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// A cancel is reported as "1", the same as the negative button.
				UnitySendMessage("AP_PopupCallback", "1");
			}
		})
		.show();
	}
	
	/**
	 * Display a pop-up with three buttons
	 * Result is sent back in callback method with as result "0" for button 0, "1" for button 1 and "2" for button 2
	 * @param a_Title: title to show in popup's bar
	 * @param a_Message: message to show
	 * @param a_Option0Text: label to give to button 0
	 * @param a_Option1Text: label to give to button 1
	 * @param a_Option2Text: label to give to button 2
	 **/
	public void DisplayThreeButtonPopup(String a_Title, String a_Message, String a_Option0Text, String a_Option1Text, String a_Option2Text) {
		AlertDialog.Builder l_PopupBuilder = GetBasePopupBuilder(a_Title, a_Message);
				
		// Display popup
		l_PopupBuilder.setPositiveButton(a_Option0Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "0");
			}
		})
		.setNegativeButton(a_Option1Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "1");
			}
		})
		.setNeutralButton(a_Option2Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "2");
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// A cancel is reported as "1", the negative button, not the neutral "2".
				UnitySendMessage("AP_PopupCallback", "1");				
			}
		})
		.show();
	}
	
	/**
	 * Get a base PopupBuilder set up for our Popups
	 **/
	private AlertDialog.Builder GetBasePopupBuilder(String a_Title, String a_Message) {
		AlertDialog.Builder l_PopupBuilder;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// Uses the Material alert theme from Lollipop on; older versions get the context's
			// default dialog theme.
			l_PopupBuilder = new AlertDialog.Builder(GetContext(), android.R.style.Theme_Material_Dialog_Alert);
		} else {
		  	l_PopupBuilder = new AlertDialog.Builder(GetContext());
		}
		
		// Set texts
		l_PopupBuilder.setTitle(a_Title)
		.setMessage(a_Message);
		
		return l_PopupBuilder;
	}
	
	
	
	/*****************************************************************************************************************************/
	/**
	 * Display a loading dialog, hide it by calling HideLoaderDialog.
	 * If it is already displayed, its texts are updated.
	 * @param a_Title: title to show in popup's bar
	 * @param a_Message: message to show
	 **/
	public void DisplayLoaderDialog(String a_Title, String a_Message) {
		// Only one loader exists at a time; calling again while it is shown updates its texts
		// instead of stacking dialogs.
		if(m_ProgressDialog == null) {
			m_ProgressDialog = ProgressDialog.show(GetContext(), a_Title, a_Message);
		} else {
			m_ProgressDialog.setTitle(a_Title);
			m_ProgressDialog.setMessage(a_Message);
		}
	}
	
	/**
	 * Hides the loading dialog displayed by DisplayLoaderDialog
	 **/
	public void HideLoaderDialog() {
		if(m_ProgressDialog != null) {
			m_ProgressDialog.hide();
			m_ProgressDialog.dismiss();
			// Cleared so the next DisplayLoaderDialog builds a fresh dialog.
			m_ProgressDialog = null;
		}
	}
	
	/*****************************************************************************************************************************/
	/**
	 * Display a Rate popup that can be interacted by the user
	 * When the user rates, will open the rating screen based on app bundle id
	 * Result is sent back in callback method with as result "0" for rate, "1" for never rate and "2" for later
	 * @param a_BundleID: Bundle ID in format com.companyid.appid
	 * @param a_Title: title to show in popup's bar
	 * @param a_Message: message to show
	 * @param a_Option0Text: label to give to rate button
	 * @param a_Option1Text: label to give to never rate button
	 * @param a_Option2Text: label to give to later button
	 **/
	public void DisplayRatePopup(final String a_BundleID, String a_Title, String a_Message, String a_Option0Text, String a_Option1Text, String a_Option2Text) {
		// Unlike the other popups, no cancel listener is set here, so a dismissal without a button
		// press sends nothing to Unity.
		AlertDialog.Builder l_PopupBuilder = GetBasePopupBuilder(a_Title, a_Message);
		
		// Display popup
		l_PopupBuilder.setPositiveButton(a_Option0Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					GetContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a_BundleID)));    
				} catch (ActivityNotFoundException e) {
					Log.e("AndroidPrimitive", "No store app to rate with: " + e.getLocalizedMessage());
				}
				UnitySendMessage("AP_PopupCallback", "0");
			}
		})
		.setNegativeButton(a_Option1Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "1");
			}
		}).setNeutralButton(a_Option2Text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnitySendMessage("AP_PopupCallback", "2");
			}
		})
		.show();
	}
	
}
