package com.brilara.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

public class TextUtils {
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
	protected static String TAG = TextUtils.class.getName();
	
	private TextUtils() { throw new AssertionError("Private constructor"); }
	
	/**
	 * Joins in iteration order with delim between items only, e.g. ", " over [a, b, c] gives "a,
	 * b, c"; an empty collection gives "" and a null one throws.
	 */
	public static String getDelimitedCollection(String delim, Collection<String> strings) {
		String val = "";
		String del = "";
		// del starts empty and becomes delim after the first pass, which keeps a separator off the
		// front.
		for (Iterator<String> i = strings.iterator(); i.hasNext(); del=delim) {
			val = val + del + i.next();
		}
		return val;
	}
	
	public static boolean isEmpty(String val) {
		return (val == null || val.length() == 0);
	}
	
	public static boolean isEmptyTrim(String val) {
		return (isEmpty(val) || val.trim().length() == 0);
	}
	
	public static boolean parseBoolean(String val) {
		// Accepts "true", "y" and "yes" in any case; null, empty and every other value mean false.
		return (!isEmpty(val) && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes")));
	}
	
	/**
	 * Calculate MD5 hash
	 * @param s message
	 * @return md5 hash
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        final MessageDigest digest = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input can hash differently
	        // across devices.
	        digest.update(s.getBytes());
	        final byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        final StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	        	// Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff" instead
	        	// of "ffffffff".
	        	String h = Integer.toHexString(0xFF & messageDigest[i]);
	        	while (h.length() < 2) h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (final NoSuchAlgorithmException e) {
	        UtilsLogger.warning(TAG, e);
	    }
	    // An empty string, not null, is what callers get when MD5 is unavailable.
	    return "";
	}
	
	public static String getRateUsText(Context context) {
		return context.getString(R.string.aboutLeaveFeedbackContentDescription, context.getString(R.string.app_name), context.getString(R.string.webstore_name));
	}
	
    /**
     * Displays a text message on a Toast View
     */
	public static void showToast(Context context, String message) {
		TextUtils.showToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(Context context, int messageId) {
		showToast(context, context.getString(messageId));
	}	
	
	public static void showToastLong(Context context, int messageId) {
		showToastLong(context, context.getString(messageId));
	}	
	
	public static void showToastLong(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}	
	
	public static void showToast(Context context, String message, int duration) {
    	Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();		
	}
	
	/**
	 * Use this method to display a toast to show android cheat sheet help style. To prevent
	 * the cheat sheet to appear when long hovering over a view the event must be consumed 
	 * with follwing code:
	 * 
	 * 
	 * public boolean onLongClick(View v) {
     *   return TextUtils.showCheatSheet(v, message);
     * }
	 * 
	 * @param v
	 * @param text
	 * @return true if the cheat sheet was shown, false if the text is empty
	 */
	public static boolean showCheatSheet(View v, CharSequence text) {
	   if (android.text.TextUtils.isEmpty(text)) {
	       return false;
	   }

	   final int[] screenPos = new int[2]; // origin is device display
	   final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
	   v.getLocationOnScreen(screenPos);
	   v.getWindowVisibleDisplayFrame(displayFrame);

	   final Context context = v.getContext();
	   final int width = v.getWidth();
	   final int height = v.getHeight();
	   final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	   // Horizontal centre of the view, later offset from the screen centre because the gravity
	   // includes CENTER_HORIZONTAL.
	   int referenceX = screenPos[0] + width / 2;
	   // Estimated toast height in pixels, e.g. 48 dips at density 2.0 gives 96 px.
	   int screenCoordinates = (int) (ESTIMATED_TOAST_HEIGHT_DIPS
	           * context.getResources().getDisplayMetrics().density);
	   // A view whose top lies within one toast height of the screen top has no room above, so the
	   // toast goes below it.
	   boolean show = screenPos[1] < screenCoordinates;

	   Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	   if (show) {
	       // Show below
	       
	       // Offsets are after decorations (e.g. status bar) are factored in
	       screenCoordinates = screenPos[1] - displayFrame.top + height;
	       cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
	               referenceX - screenWidth / 2, screenCoordinates);
	   } else {
	       // Show above

	       screenCoordinates = displayFrame.bottom - screenPos[1];
	       cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
	               referenceX - screenWidth / 2, screenCoordinates);
	   }
	   cheatSheet.show();
	   return true;
	}	

	/**
	 * Reads the whole stream as UTF-8 and always closes it; null input, a timeout or any error
	 * yields "" or whatever was read.
	 */
	public static String getStringFromStream(InputStream inputStream) {
		String result = "";
		
		if (inputStream == null) {
			return result;
		}
		
		try {
			StringWriter writer = new StringWriter();
			IOUtils.copy(inputStream, writer, "UTF-8");
			result = writer.toString();
			
		} catch (SocketTimeoutException ste) {
			UtilsLogger.debug("Timeout getting stream on getStringFromStream");
		} catch (Exception e) {
			UtilsLogger.warning("Error getStringFromStream", e);
		} finally {
			IOUtils.closeSilently(inputStream);
		}
		
		return result;
	}	
	
	public static CharsetEncoder getDefaultCharsetEncoder() {
		return Charset.forName("UTF-8").newEncoder();
	}
	
	public static CharsetDecoder getDefaultCharsetDecoder() {
		return Charset.forName("UTF-8").newDecoder();
	}
	
	/**
	 * Check if value is in the variable list of strings
	 * @param value
	 * @param strings
	 * @return true if found in the list, false otherwise
	 */
	public static boolean isInStringList(String value, String... strings) {
		boolean result = false;
		
		// An empty or null value never matches, and a null list is treated as no match.
		if (!isEmpty(value) && strings != null) {
			for (String string : strings) {
				if (value.equals(string)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	public static boolean isInteger(String stringInt) {
		boolean result = false;
		
		try {
			// The comparison is always true once parsing succeeds; null or unparsable input,
			// including out of int range, lands in the catch.
			result = Integer.valueOf(stringInt) != null;
			
		} catch (Exception e) {
			// Ignore exception, not and integer
		}
		
		return result;
	}
	
	public static boolean isDouble(String stringInt) {
		boolean result = false;
		
		try {
			result = Double.valueOf(stringInt) != null;
			
		} catch (Exception e) {
			// Ignore exception, not a double
		}
		
		return result;
	}
	
	/**
	 * Each word gets a leading space, so "ab cd" becomes " Ab Cd"; consecutive whitespace yields
	 * an empty word, which is skipped.
	 */
	public static String getCapitalizedString(String string) {
		String result = "";
		String[] words = string.split("\\s");
		
		for (int i = 0; i < words.length; ++i) {
		    if (words[i].length() > 0) {
		        result += " " + Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1, words[i].length());
		    }
		}
		
		return result;
	}	
}
