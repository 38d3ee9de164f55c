package com.prilerio.androidprimitive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles gallery picking, with the picture scaled down so its longer side fits s_MaxImageSize.
 * Results reach Unity as AP_GalleryCallback (path*factor), AP_GalleryCallbackError or
 * AP_GalleryCallbackCanceled. A camera capture can be started, but its result is not passed on.
 */
public class AP_CameraAndGallery extends APFeature {
	/** the name of this feature, used to log info */
	private static final String f_FeatureName = "CameraAndGallery";
	
	/** The request code for the gallery (offset by feature code) */
	private static final int f_GalleryRequestCode = 0;
	
	/** The request code for the camera (offset by feature code) */
	private static final int f_CameraRequestCode = 1;
	
	/** The maximum size allowed for the images, to be set by SetMaxImageSize and used internally when compressing and resizing */
	private static int s_MaxImageSize = 2048;
	
	
	/** The request code for asking read permission for the gallery (offset by feature code) */
	private static final int f_ReadExternalPermissionRequestCode = 0;


	/**
	 * Creates a new instance of the camera and gallery feature
	 * @param a_FeatureCode the FeatureCode of this feature, used for activity dispatching
	 */
	public AP_CameraAndGallery(int a_FeatureCode) {
		// Call super class contructor to initialize class
		super(a_FeatureCode, f_FeatureName);
	}
	
	/*****************************************************************************************************************************/
	/**
	 * Called from Unity to open a PICK_IMAGE popup (picture from gallery).
	 * onActivityResult will be called with f_GalleryRequestCode
	 **/
	public void AskPictureFromGallery() {
		// Check permissions
		// Only ask for read permissions because we want to compress/resize image only from source
		if(checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, f_ReadExternalPermissionRequestCode)) {
			// Ask for image from gallery (permissions granted)
			AskPictureFromGallery_AfterPermissions();
		}
	}
	/**
	 * Reached either directly when read permission is already held or from
	 * onRequestPermissionsResult once it is granted.
	 */
	private void AskPictureFromGallery_AfterPermissions() {
		final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Start activity
		startActivityForResult(pickIntent, f_GalleryRequestCode);
	}
	
	/**
	 * Called from Unity to open a capture intent.
	 * onActivityResult will be called with f_CameraRequestCode
	 **/
	public void AskPictureFromCamera() {
		// Ask for image from camera
		// Start capture
		final Intent getPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(getPicture, f_CameraRequestCode);
	}
	
	/**
	 * Sets maximum size for captured image, function will ensure that returned image is resized to fit this size
	 */
	public void SetMaxImageSize(int a_MaxImageSize) {
		// Static, so the value applies to every instance and to every pick started after this
		// call.
		s_MaxImageSize = a_MaxImageSize;
	}
	
	/**
	 * Remove the resized image from storage. Work for both captury and gallery.
	 * Should be called when you don't need to use the image anymore to save up some space.
	 * */
	public void DismissTemporaryResource() {
		_DismissTemporaryResource();
	}
	
	/*****************************************************************************************************************************/
	/**
	 * Called from from the AndroidPrimitive activity, this should be overriden in order to be notified phone events.
	 **/
	@Override
	protected void onActivityResult(int a_RequestCode, int a_ResultCode, Intent a_Intent) {
		// Switch on requestCode to know from which kind of activity the result came
		switch(a_RequestCode) {
		case f_GalleryRequestCode:
			// the user has picked an image
			// check it is ok (return is resultOk, another result means canceled)
			String l_ImagePath;
			// Any result other than RESULT_OK, including backing out of the picker, is reported as
			// a cancel.
			if (a_ResultCode == Activity.RESULT_OK) {
				// The image has been picked
				// Get PickedImage URI
				l_ImagePath = AndroidTools.GetPath(AndroidPrimitive.Instance.GetContext(), a_Intent.getData());

				// Preparation to get its size 
				// going to access it for the first time.
				BitmapFactory.Options l_BitmapOptions = new BitmapFactory.Options();
				// Fills outWidth/outHeight without allocating pixels; these bounds drive both the
				// sample size and the resizing factor.
				l_BitmapOptions.inJustDecodeBounds = true; // Will only check its size

				// Set preferred colors, to use less memory
				l_BitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

				// Read the image bounds only
				BitmapFactory.decodeFile(l_ImagePath, l_BitmapOptions);

				// Calculate fast way sampling size (always a scale 2)
				l_BitmapOptions.inSampleSize = CalculateInSampleSize(l_BitmapOptions, s_MaxImageSize, s_MaxImageSize);

				// Calculate "perfect" resizing factor (for small change of scale)
				float l_ResizingFactor = CalculateResizingFactor(l_BitmapOptions);

				// The factor comes from the original bounds, not the sampled size. A 4000×3000
				// image with limit 2048 gives 2048/4000 = 0.512. Any image whose longer side is at
				// most 2048 gives 1.
				Log.d("AndroidPrimitive", "Sample Size = "+ l_BitmapOptions.inSampleSize + " | resizing factor = " + l_ResizingFactor);

				// A factor of exactly 1 means the longer side already fits, so the original file
				// path is sent unchanged and no temporary file is written.
				if(l_ResizingFactor < 1) {
					// ImagePath to temporary image
					l_ImagePath = ResizeImage(l_ImagePath, l_ResizingFactor, l_BitmapOptions);
				}

				// Image path may be null if resizing failed
				if(l_ImagePath == null) {
					// ResizeImage returns null on any exception during decoding, scaling or
					// writing.
					UnitySendMessage("AP_GalleryCallbackError", "Failed to resize picked image");
					// Abort
					return;
				}

				// Send message to Unity
				UnitySendMessage("AP_GalleryCallback", l_ImagePath, l_ResizingFactor);
			} else {
				// The user-initiated cancellation of the action
				UnitySendMessage("AP_GalleryCallbackCanceled", "");
			}
			// END CASE GALLERY_INTENT
			break;
		// Camera results arrive here, but nothing is sent back to Unity.
		case f_CameraRequestCode:
			// No need for camera right now, but a switch allows to easily process requestCodes
			break;
		}
	}
	
	/**
	 * Called when a dangerous permission is requested. Check Android's documentation for this function for more info.
	 * @param a_RequestCode: an identifier that allows to filter a specific type of request
	 * @param a_Permissions: the list of permissions asked for
	 * @param a_GrantResult: results for permissions.
	 */
	@Override
	protected void onRequestPermissionsResult(int a_RequestCode, String a_Permissions[], int[] a_GrantResult) {
		switch(a_RequestCode) {
		// Shares the value 0 with f_GalleryRequestCode but arrives through this callback, so the
		// two do not collide. A denied or interrupted request is reported as an error.
		case f_ReadExternalPermissionRequestCode:
			// An interrupted request comes back with empty results
			if (a_GrantResult.length > 0 && a_GrantResult[0] == PackageManager.PERMISSION_GRANTED) {
				AskPictureFromGallery_AfterPermissions();
			} else {
				UnitySendMessage("AP_GalleryCallbackError", "Read permission denied");
			}
			break;
		}
	}
	
	
	
	
	
	/*****************************************************************************************************************************/
	/* **********************************************
	 * Internal functions
	 */

	private static String ResizeImage(String a_ImagePath, float a_ResizingFactor, BitmapFactory.Options a_OriginalOptions) {
		// Target size from the original bounds: decoding replaces them with the sampled size
		int l_ResizedWidth = (int)(a_OriginalOptions.outWidth * a_ResizingFactor);
		int l_ResizedHeight = (int)(a_OriginalOptions.outHeight * a_ResizingFactor);
		// Set false, so image's data will be loaded
		a_OriginalOptions.inJustDecodeBounds = false;

		try {
			// Load original bitmap
			Bitmap l_OriginalBitmap = BitmapFactory.decodeFile(a_ImagePath, a_OriginalOptions);

			// Resize
			Bitmap l_ResizedBitmap = Bitmap.createScaledBitmap(l_OriginalBitmap, l_ResizedWidth, l_ResizedHeight, true);

			// Recycle original bitmap immediately
			l_OriginalBitmap.recycle();

			// Save resized bitmap to file
			_DismissTemporaryResource();
			// The previous temporary file was just deleted; the new JPEG at quality 100 takes its
			// place at the same fixed path.
			File l_ResizedImageFile = new File(APFeature.GetTemporaryImageLocation());
			// Closed even when compress or flush throws
			try (FileOutputStream l_ResizedImageOutputStream = new FileOutputStream(l_ResizedImageFile)) {
				l_ResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, l_ResizedImageOutputStream);
				l_ResizedImageOutputStream.flush();
			}

			// Recycle resized bitmap immediately
			l_ResizedBitmap.recycle();
		}
		catch(Exception e)
		{
			// Fail
			Log.e("AndroidPrimitive", e.getLocalizedMessage());
			// Return null if failed
			return null;
		}

		// Every time a resized photo is taken, the path will be the value below
		return APFeature.GetTemporaryImageLocation();
	}
	
	/** Removes temporary image helper */
	private static void _DismissTemporaryResource() {
		File l_TemporaryImage = new File(APFeature.GetTemporaryImageLocation());
		// The delete is skipped when no file exists, so calling this twice or before any pick has
		// no effect.
		if(l_TemporaryImage.exists()) {
			l_TemporaryImage.delete();
		}
	}

	/**
	 * Calculate the more accurate size for a bitmap such as :
	 * -> size up to a_ReqMaxWidth and a_ReqMaxHeight
	 * -> optimal size depending on free memory
	 **/
	private static int CalculateInSampleSize(BitmapFactory.Options a_Options, int a_ReqMaxWidth, int a_ReqMaxHeight) {
		// We need to compute the best sample size considering the memory available.
		// First we get the image size (a_Options is set to ONLY DECODE BOUNDS)
		final int imageHeight = a_Options.outHeight;
		final int imageWidth = a_Options.outWidth;
		// Stays 1 when the image already fits both limits; the memory check in the loop is then
		// never applied.
		int inSampleSize = 1;

		// Then calculate free memory space
		Runtime l_Runtime = Runtime.getRuntime();
		l_Runtime.gc(); // Run garbage colector
		// Heap headroom: the most the heap may grow to, minus what is already in use (total minus
		// free).
		final long l_MemoryAvailable = l_Runtime.maxMemory() - l_Runtime.totalMemory() + l_Runtime.freeMemory();
		Log.d("AndroidPrimitive", imageHeight + "x" + imageWidth +  " | mem available " + l_MemoryAvailable);

		// Only compute sampling if image is too big
		if (imageHeight > a_ReqMaxHeight || imageWidth > a_ReqMaxWidth) {
			// Calculate resizing factor
			final int halfHeight = imageHeight / 2;
			final int halfWidth = imageWidth / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width and does not require
			// more memory than the memory available (by a margin of x2)
			// Available memory is memory available (computed once above) / 2 (because we need double the memory)
			// If memory is bad, it's not very important, it will just increase resizing time.
			while (halfHeight / inSampleSize >= a_ReqMaxHeight && halfWidth / inSampleSize >= a_ReqMaxWidth || (imageWidth / inSampleSize) * (imageHeight / inSampleSize) * 2 > l_MemoryAvailable) {
				// Doubles while both halves still reach the limit, or while pixels × 2 exceed the
				// free heap bytes. For 8000×6000 with limit 2048 and enough memory, halves
				// 4000/3000 pass at 1 and 2000 fails at 2, so the result is 2.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	/**
	 * Calculates the resizing scale according to the current maximum allowed size for images.
	 * @param a_Options Image options containing the image size.
	 * @return The size factor that was applied. Lower than 1 means image got smaller.
	 */
	private static float CalculateResizingFactor(BitmapFactory.Options a_Options) {
		// Calculte maximum original size
		int l_MaxOriginalSize = Math.max(a_Options.outWidth, a_Options.outHeight);
		// Calculate resizing factor, it will determine how the image is resized
		return Math.min((float)s_MaxImageSize / l_MaxOriginalSize, 1f);
	}
	
}
