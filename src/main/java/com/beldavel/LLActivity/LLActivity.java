package com.beldavel.LLActivity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLActivityRequestCodes;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

/**
	Class activity extends from Unity
	Added function:
	handler's operations
	process referrer
	need to update
	debug
	callbacks
*/
public class LLActivity extends UnityPlayerActivity 
{
	/** Class TAG variable */
	private static final String TAG = "LLActivity";

	/** Activity instance */
	public static LLActivity selfInstance;

	/** List of external handlers */
	private List<ILLActivityListener> handlers;

	/** Current application version */
	String currentAppVersion = "";

	/** Flag indicating whether referrer information is valid */
	boolean isReferrerInfoValid = false;

	/** Online application version */
	String onlineAppVersion = "";

	/** Referrer information */
	String referrerInfo = "";

	/** Referrer scheme */
	String referrerScheme = "";

	/** Full referrer string */
	String referrerString = "";

	/** Constants to classify schemes */
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";
	private static final String ANDROID_APP_SCHEME = "android-app";

	/** App Crawler package, that will be work as normal open */
	private static final String APP_CRAWLER_PACKAGE = "com.google.appcrawler";

	/** Google Quick Search package, that will work as response*/
	private static final String GOOGLE_QUICK_SEARCH_PACKAGE = "com.google.android.googlequicksearchbox";


	/** Standard activity method called during creation */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        /** Hide status and bottom bars */
		View v = this.getWindow().getDecorView();
		// The flags are OR'ed into the current visibility, so bits already set on the decor view
		// are kept.
		int flagFullscreen = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		v.setSystemUiVisibility(v.getSystemUiVisibility() | flagFullscreen);

		// Set after super.onCreate. The static LLActivity* entry points act on whichever instance
		// was created last.
		selfInstance = this;
		
		// AddHandler and the lifecycle loops need this list, so they require onCreate to have run.
		// Vector is synchronized, so adding from another thread does not corrupt the list.
		handlers = new Vector<ILLActivityListener>();

		LLCustomDebug.logDebug(TAG, "Start LLActivity");
	}

	/** We override this method here for API level under 22 and above to be on the same page. */
	@Override
	public Uri getReferrer()
	{
		// Activity.getReferrer exists from API 22. Below that, the extras are read in the same
		// order: the EXTRA_REFERRER Uri first, then the EXTRA_REFERRER_NAME string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			return super.getReferrer();
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) 
		{
			return null;
		}
		
		Uri referrer = (Uri) extras.get(Intent.EXTRA_REFERRER);
		if (referrer != null) 
		{
			return referrer;
		}

		String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
		if (referrerName != null) 
		{
			try 
			{
				return Uri.parse(referrerName);
			} 
			catch (ParseException e) 
			{
				LLCustomDebug.logDebug(TAG, "Uri parsing error: " + e.getMessage());
			}
		}

		return null;
	}

	/** Standard activity method for handling listeners */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		LLCustomDebug.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

		// The purchase request code is always passed on to the base activity as well
		for (final ILLActivityListener listener : handlers) 
		{
			// The first listener that returns true consumes the result and skips super. The
			// purchase request code is the exception: it is dispatched to every listener and
			// always reaches super.
			if (listener.onActivityResult(requestCode, resultCode, data) && requestCode != LLActivityRequestCodes.RC_PURCHASE) 
			{
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Standard activity onPause method for handling listeners' onPause methods */
	@Override
	public void onPause() 
	{
		for (final ILLActivityListener listener : handlers) 
		{
			listener.onPause();
		}
		super.onPause();
	}

	/** Standard activity onResume method for handling listeners' onResume methods */
	@Override
	public void onResume() 
	{
		// Listeners resume after super here, but in onPause and onStop they run before super. Each
		// listener therefore sees the activity already resumed and not yet paused or stopped.
		super.onResume();

		for (final ILLActivityListener listener : handlers) 
		{
			listener.onResume();
		}
	}

	/** Standard activity method for handling listeners' onStop methods */
	@Override
	public void onStop() {
		for (final ILLActivityListener listener : handlers) {
			listener.onStop();
		}
		// This only reports hidden when no foreground process lists this package. Moving to
		// another activity of the same app therefore fires no callback. The callback receives the
		// visible state, which is the inverse of isBackground.
		if(isBackgroundRunning(this) == true) {
			LLCustomDebug.logDebug(TAG, "isBackgroundRunning: true");
			this.isBackground = true;
			callbackChangeVisibleState.OnCallback(!this.isBackground);
		}
		super.onStop();
	}

	/** Standard activity method for handling listeners' onRestart methods */
	@Override
	public void onRestart() {
		// This fires only after onStop reported hidden, so every false sent to the visibility
		// callback is followed by exactly one true.
		if(isBackground) {
			LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
			this.isBackground = false;
			callbackChangeVisibleState.OnCallback(!this.isBackground);
		}
		super.onRestart();
	}

	/** Standard activity method for handling listeners' onDestroy methods */
	@Override
	public void onDestroy() 
	{
		for (final ILLActivityListener listener : handlers) 
		{
			listener.onDestroy();
		}

		// Cleared after the last dispatch, so listeners registered on this instance are not
		// carried over to a later one.
		handlers.clear();
		super.onDestroy();
	}

	/** Static method returning instance */
	public static LLActivity getSelfInstance() 
	{
		return selfInstance;
	}

	/** Interface for handling listeners */
	public void AddHandler(final ILLActivityListener listener) 
	{
		handlers.add(listener);
	}

	/** Adds a handler implemented through ActivityListener. */
	public void AddHandler(final ActivityListener listener) 
	{
		handlers.add(listener);
	}

	/** Interface for handling listeners */
	public void RemoveHandler(final ILLActivityListener listener) 
	{
		handlers.remove(listener);
	}

	/** Method to process referrer information */
	public void ProcessReferrer() 
	{
		// All fields are reset before reading, so a launch without a referrer never keeps values
		// from an earlier call.
		Uri referrer = getReferrer();
		referrerScheme = "";
		referrerInfo = "";
		referrerString = "";
		isReferrerInfoValid = false;
		if (referrer != null) 
		{
			referrerString = referrer.toString();
			// Any non-null referrer counts as valid, including schemes other than http, https and
			// android-app. For those, only referrerString is filled and info and scheme stay
			// empty.
			isReferrerInfoValid = true;

			// Web referrer
			if ((HTTP_SCHEME.equals(referrer.getScheme())) || (HTTPS_SCHEME.equals(referrer.getScheme()))) 
			{
				referrerInfo = referrer.getHost();
				referrerScheme = referrer.getScheme();
			}
			// Referred by an Android app
			else 
			{
				if (ANDROID_APP_SCHEME.equals(referrer.getScheme())) 
				{
					// For android-app both later branches that keep the referrer valid replace the
					// host with the authority. The host is left in referrerInfo only in the
					// crawler case.
					referrerInfo = referrer.getHost();
					referrerScheme = referrer.getScheme();

					String referrerAuthority = referrer.getAuthority();

					//Google quick search is kept as a valid referrer
					if (GOOGLE_QUICK_SEARCH_PACKAGE.equals(referrerAuthority)) 
					{
						referrerInfo = referrerAuthority;
						referrerScheme = referrer.getScheme();
					}
					//ignore System referrer
					else if (APP_CRAWLER_PACKAGE.equals(referrerAuthority)) 
					{
						// A crawler launch is treated as a normal open. It is marked invalid, but
						// referrerInfo and referrerScheme still hold the host and scheme set
						// above.
						isReferrerInfoValid = false;
					}
					//valid referrer
					else 
					{
						referrerInfo = referrerAuthority;
						referrerScheme = referrer.getScheme();
					}
				}
			}
		}
	}

	/** Background flag */
	boolean isBackground;
	/** Returns false if the app's package is in a foreground process, true otherwise */
	private static boolean isBackgroundRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null)
		{
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			
			if (procInfos != null) 
			{
				for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) 
				{
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
					{
						if (processInfo.pkgList != null && processInfo.pkgList.length > 0) 
						{
							for (String activeProcess : processInfo.pkgList) 
							{
								// One process can host several packages, so every entry is checked
								// against this package.
								if (activeProcess.equals(context.getPackageName())) 
								{
									LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/** Macros to classify pressed button */
	static class LLButtonOnPopup 
	{
		/**
		 * These are array indices into the button texts and callbacks. They are not the
		 * AlertDialog BUTTON_* values that onClick receives in which.
		 */
		public static final int Positive = 0;
		public static final int Negative = 1;
		public static final int Neutral = 2;
	}

	/**
	 * Method to display a toast on the screen.
	 *
	 * @param message The message to be displayed in the toast.
	 * <p>
	 * Inner method to display a short-duration toast on the screen with the specified message.
	 */
	private void showToast(final String message) {
		// Use the activity's context to make a toast.
		Toast.makeText(selfInstance, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Method to show a popup dialog on the screen.
	 *
	 * @param title               The title of the popup.
	 * @param message             The message to be displayed in the popup.
	 * @param isCloseable         Whether the popup can be closed by tapping outside of it or with the back button.
	 * @param texts               The text for the buttons in the popup: {Positive, Negative, Neutral}.
	 * @param array_pCallback     An array of callbacks to be executed when buttons are clicked.
	 * @param isBold              Whether the text of the OK button should be bold.
	 * <p>
	 * Inner method to show a popup dialog on the screen with the specified title, message, and buttons.
	 */
	public void showPopup(final String title, final String message, final boolean isCloseable,
						  final String[] texts, final ILLLibSetCallback[] array_pCallback, final boolean isBold) {
		// Create a click listener for the buttons.
		final DialogInterface.OnClickListener dialogClickListener = getDialogClickListener(array_pCallback);

		// Build the dialog with the specified properties.
		final AlertDialog.Builder builder = new AlertDialog.Builder(LLActivity.this);
		builder.setCancelable(isCloseable);

		if (message != null) {
			builder.setMessage(message);
		}

		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}

		// Index 0 is positive, 1 negative and 2 neutral. Entries past index 2 are ignored, and a
		// null or empty text leaves that button out.
		int count = (texts != null) ? texts.length : 0;
		for (int i = 0; i < count; i++)
		{
			if (texts[i] == null || texts[i].isEmpty())
				continue;
			if (i == LLButtonOnPopup.Positive)
				builder.setPositiveButton(texts[i], dialogClickListener);
			else if (i == LLButtonOnPopup.Negative)
				builder.setNegativeButton(texts[i], dialogClickListener);
			else if (i == LLButtonOnPopup.Neutral)
				builder.setNeutralButton(texts[i], dialogClickListener);
		}
		final AlertDialog popup = builder.create();

		// Set a listener to apply properties to the OK button when the dialog is shown.
		popup.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button buttonOk = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				if (buttonOk != null) {
					final int style = (isBold) ? Typeface.BOLD : Typeface.NORMAL;
					// Removing the transformation method drops the default all-caps
					// transformation, so the label shows exactly as passed.
					buttonOk.setTransformationMethod(null);
					buttonOk.setTypeface(Typeface.DEFAULT, style);
				}
			}
		});

		// Show the dialog on the screen.
		popup.show();
	}

	/**
	 * Create a click listener for the dialog buttons.
	 *
	 * @param array_pCallback An array of callbacks to be executed when buttons are clicked.
	 * @return An instance of {@link DialogInterface.OnClickListener} representing the dialog's button click listener.
	 * <p>
	 * This method creates a click listener for dialog buttons and associates callbacks with each button.
	 */
	private DialogInterface.OnClickListener getDialogClickListener(final ILLLibSetCallback[] array_pCallback) {
		final BeldaVelCallbackProxy positiveCallback = new BeldaVelCallbackProxy();
		final BeldaVelCallbackProxy negativeCallback = new BeldaVelCallbackProxy();
		final BeldaVelCallbackProxy neutralCallback = new BeldaVelCallbackProxy();

		// Callbacks follow the same index order as texts. A missing slot leaves that proxy without
		// a callback.
		int count = (array_pCallback != null) ? array_pCallback.length : 0;
		for (int i = 0; i < count; i++) {
			if (i == LLButtonOnPopup.Positive) {
				positiveCallback.setCallback(array_pCallback[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
			} else if (i == LLButtonOnPopup.Negative) {
				negativeCallback.setCallback(array_pCallback[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
			} else if (i == LLButtonOnPopup.Neutral) {
				neutralCallback.setCallback(array_pCallback[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
			}
		}

		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_NEUTRAL) {
					LLCustomDebug.logDebug(TAG, "BUTTON_NEUTRAL click");
					neutralCallback.OnCallback();
				} else if (which == AlertDialog.BUTTON_NEGATIVE) {
					LLCustomDebug.logDebug(TAG, "BUTTON_NEGATIVE click");
					negativeCallback.OnCallback();
				} else if (which == AlertDialog.BUTTON_POSITIVE) {
					LLCustomDebug.logDebug(TAG, "BUTTON_POSITIVE click");
					positiveCallback.OnCallback();
				}
			}
		};
	}

	/**
	 * Check if the current app is outdated.
	 *
	 * @return `true` if the current app is outdated, `false` otherwise.
	 * <p>
	 * This method checks if the current app version is outdated by comparing it to the latest online version.
	 */
	private boolean isNeedToUpdate() {
		// Negative means the current version ranks below the online one. For example "1.9" against
		// "1.10" compares 9 with 10 numerically and reports an update. "1.2" against "1.2.0" is
		// equal.
		return 0 > compareVersions(getCurrentAppVersion(), getOnlineAppVersion());
	}

	/** Compares dotted versions part by part: numerically where both parts are numbers, as text otherwise. */
	private static int compareVersions(final String left, final String right) {
		String[] leftParts = left.split("\\.");
		String[] rightParts = right.split("\\.");
		// A side with fewer parts is padded with "0", so trailing zero parts never change the
		// result.
		for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
			String leftPart = (i < leftParts.length) ? leftParts[i] : "0";
			String rightPart = (i < rightParts.length) ? rightParts[i] : "0";
			// BigInteger keeps long digit runs from overflowing. A part that is not all digits is
			// compared as text, so "2a" ranks above "10" because '2' sorts after '1'.
			int result = (leftPart.matches("\\d+") && rightPart.matches("\\d+"))
					? new BigInteger(leftPart).compareTo(new BigInteger(rightPart))
					: leftPart.compareTo(rightPart);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Get the current app version.
	 *
	 * @return The current app version as a string.
	 * <p>
	 * This method retrieves the current app version from the system's package manager.
	 */
	private String getCurrentAppVersion() {
		// If the current app version is not initialized, attempt to retrieve it from the package manager.
		if (currentAppVersion.isEmpty()) {
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				currentAppVersion = packageInfo.versionName;
			} catch (Exception e) {
				// Handle any exceptions that occur during version retrieval.
				LLCustomDebug.logDebug(TAG, "Fail to get online current app version: " + e.getMessage());
				// The fallback is returned without being stored in currentAppVersion, so the next
				// call asks the package manager again.
				return "1.0";
			}
		}

		// Log the retrieved current app version.
		LLCustomDebug.logDebug(TAG, "Current version: " + currentAppVersion);

		// Return the current app version.
		return currentAppVersion;
	}

	/**
	 * Get the online app version.
	 *
	 * @return The online app version as a string.
	 * <p>
	 * This method retrieves the online app version.
	 */
	private String getOnlineAppVersion() {
		// Return the online app version.
		return onlineAppVersion;
	}

	/** Callback notified when the app's visible state changes */
	private static BeldaVelCallbackProxy callbackChangeVisibleState = new BeldaVelCallbackProxy();

	/**
	 * Enable or disable debug functionality.
	 *
	 * @param isEnabled `true` to enable debug functionality, `false` to disable it.
	 * <p>
	 * This method allows you to enable or disable debug functionality for the application.
	 */
	static public void LLActivitySetDebugEnable(final boolean isEnabled) {
		LLCustomDebug.setEnable(isEnabled);
	}

	/**
	 * Set a callback for changing the visible state of the app. 
	 *
	 * @param pCallback The callback to set for changing the visible state.
	 * <p>
	 * This method allows you to set a callback to be invoked when the visible state of the app changes.
	 */
	static public void LLActivitySetCallbackChangeVisibleState(final ILLLibSetCallback pCallback) {
		callbackChangeVisibleState.setCallback(pCallback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
	}

	/**
	 * Show a short toast message on the current activity's screen.
	 *
	 * @param message The message to be displayed in the toast.
	 * <p>
	 * This method displays a short-duration toast message on the current activity's screen.
	 */
	static public void LLActivityShowToast(final String message) {
		if (getSelfInstance() != null) {
			getSelfInstance().showToast(message);
		}
	}

	/**
	 * Show a popup dialog on the current activity's screen.
	 *
	 * @param title               The title of the popup.
	 * @param message             The message to be displayed in the popup.
	 * @param isCloseable         Whether the popup can be closed by tapping outside of it or with the back button.
	 * @param texts               The text for the buttons in the popup: {Positive, Negative, Neutral}.
	 * @param pCallbackPositive   The callback to be executed when the positive button is clicked.
	 * @param pCallbackNegative   The callback to be executed when the negative button is clicked.
	 * @param pCallbackNeutral    The callback to be executed when the neutral button is clicked.
	 * @param isBold              Whether the text of the OK button should be bold.
	 * <p>
	 * This method shows a popup dialog on the current activity's screen with the specified title, message, and buttons.
	 */
	static public void LLActivityShowPopup(String title, String message, boolean isCloseable, String[] texts,
										   ILLLibSetCallback pCallbackPositive, ILLLibSetCallback pCallbackNegative,
										   ILLLibSetCallback pCallbackNeutral,
										   boolean isBold) {
		if (getSelfInstance() != null) {
			// The order must match LLButtonOnPopup: positive, negative, neutral.
			ILLLibSetCallback[] array_pCallback = new ILLLibSetCallback[]{pCallbackPositive, pCallbackNegative, pCallbackNeutral};
			getSelfInstance().showPopup(title, message, isCloseable, texts, array_pCallback, isBold);
		}
	}

	/**
	 * Check if the current app version is up to date.
	 *
	 * @return `true` if the app needs to be updated, `false` if it's up to date.
	 * <p>
	 * This method is used to check if the current app version is up to date with the latest released version.
	 */
	static public boolean LLActivityIsNeedToUpdate() {
		boolean isNeedToUpdate = false;
		// Returns false when no activity instance exists yet.
		if (getSelfInstance() != null) {
			isNeedToUpdate = getSelfInstance().isNeedToUpdate();
		}
		return isNeedToUpdate;
	}

	/**
	 * Process the referrer information.
	 * <p>
	 * This method is used to process the referrer information for the current activity.
	 */
	static public void LLActivityProcessReferrer() {
		// This and the referrer getters below dereference getSelfInstance() directly, so they
		// require onCreate to have run. The getters return what the last ProcessReferrer call
		// stored.
		getSelfInstance().ProcessReferrer();
	}

	/**
	 * Get the referrer information.
	 *
	 * @return The referrer information as a string.
	 * <p>
	 * This method is used to retrieve the referrer information for the current activity.
	 */
	static public String LLActivityGetReferrerInfo() {
		return getSelfInstance().referrerInfo;
	}

	/**
	 * Get the referrer scheme.
	 *
	 * @return The referrer scheme as a string.
	 * <p>
	 * This method is used to retrieve the referrer scheme for the current activity.
	 */
	static public String LLActivityGetReferrerScheme() {
		return getSelfInstance().referrerScheme;
	}

	/**
	 * Get the full referrer string.
	 *
	 * @return The full referrer string.
	 * <p>
	 * This method is used to retrieve the full referrer string for the current activity.
	 */
	static public String LLActivityGetReferrerString() {
		return getSelfInstance().referrerString;
	}

	/**
	 * Check if the referrer information is valid.
	 *
	 * @return `true` if the referrer information is valid, `false` otherwise.
	 * <p>
	 * This method is used to check if the referrer information for the current activity is valid.
	 */
	static public boolean LLActivityGetIsReferrerInfoValid() {
		return getSelfInstance().isReferrerInfoValid;
	}
}
