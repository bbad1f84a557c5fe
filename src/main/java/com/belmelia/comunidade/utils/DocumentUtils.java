package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belmelia.comunidade.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens downloaded files in another app.
 */
public class DocumentUtils {

	/**
	 * Opens the file with ACTION_VIEW through the app's FileProvider, with the MIME type taken
	 * from the file extension (any type when unknown). A missing file or no app able to show it
	 * throws IOException.
	 */
	public static void openFile(Context context, File file) throws IOException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(file == null ? "null" : file.getAbsolutePath());
		}

		Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, getMimeType(file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Callers such as list adapters may pass a non-Activity context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new IOException("Nenhuma aplicação para abrir " + file.getName(), e);
		}
	}

	/**
	 * Example: "42.PDF" gives "application/pdf".
	 */
	private static String getMimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String mime = null;
		if (dot >= 0) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		return mime != null ? mime : "*/*";
	}
}
