package com.minevex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Utils {

	/**
	 * Shows an AlertDialog with a positive button, and a negative one only when negText is not null.
	 */
	public static AlertDialog showDialogBoxMsgWithPNButtons(Activity activity, String title, String msg,
			String posText, DialogInterface.OnClickListener posListener,
			String negText, DialogInterface.OnClickListener negListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(posText, posListener);
		if (negText != null) {
			builder.setNegativeButton(negText, negListener);
		}
		return builder.show();
	}

	/**
	 * Opens the app's store page: the Amazon Appstore when amazon is true, Google Play otherwise.
	 */
	public static void showApp(boolean amazon, Activity activity, String appPackage) {
		String uri = amazon ? "amzn://apps/android?p=" + appPackage : "market://details?id=" + appPackage;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static void trimAndroidCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void trimAndroidFiles(Context context) {
		deleteContents(context.getFilesDir());
	}

	/** Deletes everything under dir, leaving dir itself. */
	static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) return;
		for (File f : children) {
			if (f.isDirectory()) deleteContents(f);
			f.delete();
		}
	}
}
