package com.prilerio.androidprimitive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AndroidPrimitive extends Fragment   {

    public final static String f_PluginTag = "AndroidPrimitive";

    private List<APFeature> m_PausableFeatures = new ArrayList<>();
    private String m_GameObjectName;
    public static AndroidPrimitive Instance;
    private Context m_Context;

    /**
     * Initialize the plugin and attach the feature carrying fragment to the current Unity activity.
     * @param gameObjectName The Unity game object that will receive the messages sent by the plugin
     */
    public static void Initialize(String gameObjectName)
    {
        Instance = new AndroidPrimitive();
        Instance.m_GameObjectName = gameObjectName;
        // commit() only schedules the transaction, so onAttach and onCreate run later and
        // GetContext() returns null until then. Each call adds another fragment and replaces
        // Instance.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance,AndroidPrimitive.f_PluginTag).commit();
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
//keep the context for use throughout the plugin
        m_Context = context;
    }
    /**
     * This overload keeps m_Context set on platform versions that only call onAttach(Activity).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
//keep the activity for use throughout the plugin as a context.
        m_Context = activity;
    }

    /**
     * Register a feature that needs to also react to Android OnPause() and OnResume() method in
     * the main activity.
     * @param f A feature which implements APFeature (and extends Fragment)
     */
    public void RegisterPausableFeature(APFeature f)
    {
        m_PausableFeatures.add(f);
        // Registering the same feature twice adds it twice, and it then receives each pause and
        // resume twice.
        f.onResume(); //call onResume manually so the feature starts in its resumed state
    }

    @Override
    public void onResume() {
        super.onResume();
        // Features are notified only after the fragment's own resume has run.
        for(APFeature f:m_PausableFeatures)
        {
            f.onResume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for(APFeature f:m_PausableFeatures)
        {
            f.onPause();
        }
    }


    //Serve a single instance for each plugin feature
    private AP_HelloWorld m_HelloWorldFeature;
    /**
     * Created lazily, so there is at most one instance per AndroidPrimitive. The feature code
     * passed in is the one the dispatchers switch on.
     */
    public AP_HelloWorld HelloWorld()
    {
        if(m_HelloWorldFeature==null)
            m_HelloWorldFeature= new AP_HelloWorld(f_HelloWorldFeatureCode);

        return m_HelloWorldFeature;
    }

    private AP_CameraAndGallery m_CameraAndGalleryFeature;
    public AP_CameraAndGallery CameraAndGallery()
    {
        if(m_CameraAndGalleryFeature==null)
            m_CameraAndGalleryFeature= new AP_CameraAndGallery(f_CameraAndGalleryFeatureCode);

        return m_CameraAndGalleryFeature;
    }

    private AP_SocialSharing m_SocialSharingFeature;
    public AP_SocialSharing SocialSharing()
    {
        if(m_SocialSharingFeature==null)
            m_SocialSharingFeature= new AP_SocialSharing(f_SocialSharingFeatureCode);
        return m_SocialSharingFeature;
    }

    private AP_Popups m_PopupsFeature;
    public AP_Popups Popups()
    {
        if(m_PopupsFeature==null)
            m_PopupsFeature= new AP_Popups(f_PopupsFeatureCode);
        return m_PopupsFeature;
    }

    private AP_Sensors m_SensorsFeature;
    public AP_Sensors Sensors()
    {
        if(m_SensorsFeature==null)
            m_SensorsFeature= new AP_Sensors(f_SensorsFeatureCode);
        return m_SensorsFeature;
    }

    private AP_LocalNotifications m_LocalNotificationsFeature;
    public AP_LocalNotifications LocalNotifications()
    {
        if(m_LocalNotificationsFeature==null)
            m_LocalNotificationsFeature= new AP_LocalNotifications(f_LocalNotificationsFeatureCode);
        return m_LocalNotificationsFeature;
    }






    /**
     * Send a message to Unity
     * @param functionName The name of the Monobehaviour method to call when the message is received
     * @param result A string of data to send along the message. Null if only notifying completion
     */
    protected void UnitySendMessage(String functionName,String  result)
    {
        Log.d(f_PluginTag,"[Core Instance] Sending message " + functionName + " to " + m_GameObjectName + " with result " + result);
        // result may be null when only completion is signalled.
        UnityPlayer.UnitySendMessage(m_GameObjectName,functionName,result);
    }




    /**
     * These values are the quotients both dispatchers switch on. Each feature needs its own code,
     * and a new feature needs a case in onActivityResult and in onRequestPermissionsResult.
     */
    private static final int f_HelloWorldFeatureCode = 0 ;
    private static final int f_CameraAndGalleryFeatureCode = 1 ;
    private static final int f_SocialSharingFeatureCode = 2 ;
    private static final int f_PopupsFeatureCode  = 3 ;
    private static final int f_SensorsFeatureCode  = 4 ;
    private static final int f_LocalNotificationsFeatureCode  = 5 ;

    /**
     * Multiplier used to combine a feature code with a feature local request code.
     * The feature code is recovered by dividing the request code by this value, and the
     * local request code by taking the remainder.
     */
    public static final int f_FeatureMaskValue = 100;

    /**
     * Interpret the activity result by passing it along to the correct feature, according to the
     * feature code
     * @param requestCode Combined feature code and local request code
     * @param resultCode The result code returned by the activity
     * @param data The intent returned by the activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //retrieve the feature code as well as the request code by inverting the masking
        int featureCode = requestCode / f_FeatureMaskValue ;
        int localRequestCode = requestCode % f_FeatureMaskValue ;

        //always render the result to android log
        Log.d(f_PluginTag,"Received activity result " + requestCode + " | " + resultCode );
        Log.d(f_PluginTag,"Feature code " + featureCode + " | " + localRequestCode );

        // A feature code with no matching case is ignored. The fields are read directly rather
        // than through the accessors, so a feature must already have been created by its accessor.
        switch (featureCode)
        {
            case f_HelloWorldFeatureCode:
                m_HelloWorldFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
            case f_CameraAndGalleryFeatureCode:
                m_CameraAndGalleryFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
            case f_SocialSharingFeatureCode:
                m_SocialSharingFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
            case f_PopupsFeatureCode:
                m_PopupsFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
            case f_SensorsFeatureCode:
                m_SensorsFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
            case f_LocalNotificationsFeatureCode:
                m_LocalNotificationsFeature.onActivityResult(localRequestCode,resultCode,data);
                break;
        }
    }






    /**
     * Check a permission and request it if it isn't granted yet
     * @param permission The permission to request (See Manifest.permission variables)
     * @param requestCode The combined feature code and local request code of the requesting feature
     * @return true if the permission was granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermission(String permission,int requestCode)
    {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Check if we have the permission
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    permission);


            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // Requesting through the fragment routes the answer to this fragment's
                // onRequestPermissionsResult, which splits requestCode, so it must be the combined
                // code.
                requestPermissions(
                        new String[]{permission},
                        requestCode
                );

                // false means the answer arrives later through onRequestPermissionsResult, not
                // that the permission was refused.
                return false;
                //the result is handled in onRequestPermissionsResult
            } else {
                return true;
                //continue
            }
        }
        else
        {
            // Below API 23 this always returns true without checking.
            return true;
            //nothing to do permissions are granted at install time, no need to ask
        }
    }

    /**
     * Retrieve the result of the permission request (started with the call to requestPermissions)
     * and pass it to the originating feature.
     * @param requestCode Code for the originating feature and code for the action requested within the feature
     * @param permissions the permissions list that was passed to the request
     * @param grantResults array indicating whether each of the requested permission was granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // retrieve the feature code as well as the request code by inverting the masking
        int featureCode = requestCode / f_FeatureMaskValue ;
        int localRequestCode = requestCode % f_FeatureMaskValue ;
        //always render the result to android log
        Log.d(f_PluginTag,"Received permission result " + requestCode );
        Log.d(f_PluginTag,"Feature code " + featureCode + " | " + localRequestCode );
        switch (featureCode)
        {
            case f_HelloWorldFeatureCode:
                m_HelloWorldFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
            case f_CameraAndGalleryFeatureCode:
                m_CameraAndGalleryFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
            case f_SocialSharingFeatureCode:
                m_SocialSharingFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
            case f_PopupsFeatureCode:
                m_PopupsFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
            case f_SensorsFeatureCode:
                m_SensorsFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
            case f_LocalNotificationsFeatureCode:
                m_LocalNotificationsFeature.onRequestPermissionsResult(localRequestCode,permissions,grantResults);
                break;
        }
    }


    /**
     * Retrieve the activity context. Used whenever a context is needed whereas we only have the
     * APFeature object in our grasp
     * @return the context the fragment is attached to, or null if not attached yet
     */
    public Context GetContext() {
        // The error is only logged and null is still returned, so callers must handle a missing
        // context.
        if(m_Context==null) {
            Log.e(f_PluginTag,"[Error] Context is null");
        }
        return m_Context;
    }
}
