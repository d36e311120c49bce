package com.norlavio.android.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;

import com.norlavio.android.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class to handle app clipboard
 *
 */
public class AppClipboardManager {

	/**
	 * Helper method to copy to clipboard
	 *
	 * @param context
	 * @param str
	 */

	@SuppressLint("NewApi")
	public boolean copyToClipboard(Context context, String str) {

		// Returns false if any exception is thrown while copying. The exception itself is
		// discarded.
		boolean success = false;

		try {

			// API 11 and later use the ClipData clipboard, older levels use the text clipboard.
			// NewApi is suppressed because the newer classes are reached only behind this check.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(str);
			}
			else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.label_clipboard), str);
				clipboard.setPrimaryClip(clip);
			}

			success = true;

		}
		catch (Exception e) {
		}

		return success;
	}

	/**
	 * Helper method to read clipboard text contents.
	 *
	 * @param context
	 */
	@SuppressLint("NewApi")
	public String readFromClipboard(Context context) {
		// On API 11 and later this returns an empty string when there is no primary clip.
		String pasteData = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			pasteData = clipboard.getText().toString();
		}
		else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ContentResolver cr = context.getContentResolver();
			ClipData clip = clipboard.getPrimaryClip();

			// Gets the clipboard as text.
			if (clip != null) {
				pasteData = null;
				// Only the first clip item is read. Any further items are ignored.
				ClipData.Item item = clip.getItemAt(0);

				// Gets the item as text, falling back to its URI or intent.
				pasteData = coerceToText(context, item).toString();
			}
			else {

				// if there is no data on the clipboard
				pasteData = "";
			}
		}
		return pasteData;
	}

	/**
	 * Helper method to read clipboard text contents.
	 *
	 * @param context
	 * @param item
	 */
	@SuppressLint("NewApi")
	public CharSequence coerceToText(Context context, ClipData.Item item) {
		// If this Item has an explicit textual value, simply return that.

		CharSequence text = item.getText();
		// Tried in this order: explicit text, the URI's content as text, the URI string, the
		// intent as a URI, then an empty string.
		if (text != null) {
			return text;
		}

		// If this Item has a URI value, try using that.
		Uri uri = item.getUri();
		if (uri != null) {

			// First see if the URI can be opened as a plain text stream
			// (of any sub-type). If so, this is the best textual
			// representation for it.
			FileInputStream stream = null;
			// FileNotFoundException falls through to returning the URI string. Any other
			// IOException returns the exception's text as if it were the clip content.
			try {

				// Ask for a stream of the desired type.
				AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
				stream = descr.createInputStream();

				// Content is decoded as UTF-8 whatever charset the provider uses.
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

				// Got it... copy the stream into a local string and return it.
				StringBuilder builder = new StringBuilder(128);
				char[] buffer = new char[8192];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, len);
				}
				return builder.toString();

			} catch (FileNotFoundException e) {
				// Unable to open content URI as text... not really an
				// error, just something to ignore.

			} catch (IOException e) {
				// Something bad has happened.
				return e.toString();

			} finally {
				// Runs after the returns above as well. Errors on close are ignored.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}

			// If we couldn't open the URI as a stream, then the URI itself
			// probably serves fairly well as a textual representation.
			return uri.toString();
		}

		// Finally, if all we have is an Intent, then we can just turn that
		// into text. Not the most user-friendly thing, but it's something.
		Intent intent = item.getIntent();
		if (intent != null) {
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}

		// Shouldn't get here, but just in case...
		return "";
	}
}
