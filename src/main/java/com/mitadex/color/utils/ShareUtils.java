/*
 * Builds an ACTION_SEND intent that carries an image through FileProvider, or only text when the
 * file is missing, and either starts it directly or aims it at one chosen app package. share
 * always takes the targeted route, so nothing opens when that package is not installed. Errors
 * from starting activities are swallowed.
 */
package com.mitadex.color.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mitadex.color.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	private static final String TAG = "n";

	public static void share(Context context, String imagePath) {
		shareToFacebook(context, imagePath);
	}

	public static void startShareIntent(Context context, String imagePath) {
		try {
			// Started without a chooser; any exception, such as no app handling the intent, is
			// ignored.
			context.startActivity(makeShareIntent(context, imagePath));
		} catch (Exception e) {
		}
	}

	public static Intent makeShareIntent(Context context, String imagePath) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    File file = new File(imagePath);
	    // An empty or missing path falls back to a text share; subject and text are added in both
	    // cases.
	    if (!TextUtils.isEmpty(imagePath) && file.exists()) {
			// The authority string resource has to match the FileProvider declared for this app,
			// or getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
			Log.d(TAG, "makeShareIntent: uri:" + uri.getPath());
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
		}
	    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
	    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content));
		return intent;
	}

	public static void shareToFacebook(Context context, String imagePath) {
		try {
			Intent intent = makeShareIntent(context, imagePath);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
			List<ResolveInfo> facebookResolveList = new ArrayList<>();
			for(int i = 0, count = activityList.size(); i < count; i++)
			{
				final ResolveInfo app = activityList.get(i);
				if ("com.facebook.katana".equals(app.activityInfo.packageName)) {
					facebookResolveList.add(app);
				}
			}

			if (facebookResolveList.size() > 0) {
				ResolveInfo resolveInfo = null;
				for (ResolveInfo info : facebookResolveList) {
					// Prefers the app's activity whose class name starts with the composer prefix,
					// and otherwise takes the first match.
					if (info.activityInfo != null && info.activityInfo.name.startsWith("com.facebook.composer")) {
						resolveInfo = info;
						break;
					}
				}
				if (resolveInfo == null) {
					resolveInfo = facebookResolveList.get(0);
				}
				intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
				// With no matching activity the method returns without starting anything.
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * plain true gives <storage>/share/share.png, false gives
	 * <storage>/share/share_watermark.png. The folder is created if missing.
	 */
	public static String getSharePath(Context context, boolean plain) {
		String fileName = plain ? "share.png" : "share_watermark.png";
		String dirPath = String.format("%s/share/", FileUtils.getStoragePath(context));
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath + fileName;
	}
}
