/*
 * Checks whether a target app is installed and hands it an image share. isAppInstalled asks the
 * package manager for the target's package, and shareImage addresses the send intent to that
 * package alone.
 */
package com.weldetra.draw.paint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Sends a saved image straight to one installed app.
 */
final class ShareHelper {

	enum ShareTarget {
		WHATS_APP("com.whatsapp"), INSTAGRAM("com.instagram.android"), FACEBOOK("com.facebook.katana");

		final String packageName;

		ShareTarget(String packageName) {
			this.packageName = packageName;
		}
	}

	final Activity activity;

	ShareHelper(Activity activity) {
		this.activity = activity;
	}

	final boolean isAppInstalled(ShareTarget target) {
		try {
			// Any info found means the app is installed; only NameNotFoundException counts as not
			// installed.
			activity.getPackageManager().getPackageInfo(target.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sends ACTION_SEND of image/* with the file to the target's package.
	 */
	final void shareImage(String subject, String text, File file, ShareTarget target) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// With the package set, only that app's activities can take the send. If the package is
		// not installed, startActivity throws ActivityNotFoundException, so isAppInstalled is
		// checked first.
		intent.setPackage(target.packageName);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}
}
