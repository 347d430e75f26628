/*
 * Stateless static helpers for colours, network state, parsing short server strings, unit
 * conversion and locale switching. parseColorHex feeds AppPreferences.saveSettings, and setLocale
 * changes the resource configuration of the given context.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {

    /**
     * Alpha is expected in 0..1 and is truncated to an int, so 0.5 gives 127; the colour's own
     * alpha is discarded.
     */
    public static int colorWithAlpha(float alpha, int color)
    {
        return Color.argb((int) (alpha * 255.0), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Linear scan that returns false for an empty array.
     */
    public static boolean containsInt(int[] a, int k) {
    	for (int i = 0; i < a.length; i++) {
    		if (a[i] == k) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = mgr.getActiveNetworkInfo();
        return (net != null && net.isConnected());
    }

    /**
     * Takes hex digits without '#', so "ff0000" gives opaque red; Color.parseColor throws
     * IllegalArgumentException for empty or malformed input.
     */
    public static int parseColorHex(String hex) {
        return Color.parseColor("#" + hex);
    }

    /**
     * Reads only the first query parameter after the first '?' and returns its value when the key
     * matches the one expected for the prefix: id for icon.png and any unprefixed name, app for
     * plan.jpg and w for pframe.png. For example "plan.jpg?app=12&x=3" gives 12 and
     * "icon.png?app=12" gives -1. A name without '?' also yields -1. So does a parameter with no
     * value after '=', or a non-numeric one, through the caught exception.
     */
    public static int parseIdFromUrl(String s) {
    	String[] t;
    	if (s.startsWith("icon.png?")) {
    		t = s.split("\\?");
    		if (t.length < 2) return -1;
    		t = t[1].split("&")[0].split("=");
    		if (t.length < 1) return -1;
    		try {
    			return t[0].trim().equalsIgnoreCase("id") ? Integer.parseInt(t[1]) : -1;
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -1;
    		}
    	} else if (s.startsWith("plan.jpg?")) {
    		t = s.split("\\?");
    		if (t.length < 2) return -1;
    		t = t[1].split("&");
    		if (t.length < 1) return -1;
    		t = t[0].split("=");
    		if (t.length < 1) return -1;
    		try {
    			return t[0].trim().equalsIgnoreCase("app") ? Integer.parseInt(t[1]) : -1;
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -1;
    		}
    	} else if (s.startsWith("pframe.png?")) {
    		t = s.split("\\?");
    		if (t.length < 2) return -1;
    		t = t[1].split("&");
    		if (t.length < 1) return -1;
    		t = t[0].split("=");
    		if (t.length < 1) return -1;
    		try {
    			return t[0].trim().equalsIgnoreCase("w") ? Integer.parseInt(t[1]) : -1;
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -1;
    		}
    	} else {
    		t = s.split("\\?");
    		if (t.length < 2) return -1;
    		t = t[1].split("&");
    		if (t.length < 1) return -1;
    		t = t[0].split("=");
    		if (t.length < 1) return -1;
    		try {
    			return t[0].trim().equalsIgnoreCase("id") ? Integer.parseInt(t[1]) : -1;
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -1;
    		}
    	}
    }

    /**
     * Maps a file name prefix to a type string. No prefix is the start of another, so the order of
     * the tests does not change the result, and an unknown prefix gives an empty string.
     */
    public static String imageTypeFromName(String s) {
        if (s.startsWith("img")) {
            return "AppImage";
        } else if (s.startsWith("simg")) {
            return "SlideShowImage";
        } else if (s.startsWith("aicon")) {
            return "ArticleIcon";
        } else if (s.startsWith("aimage")) {
            return "ArticleImage";
        } else if (s.startsWith("plan")) {
            return "PlanImage";
        } else if (s.startsWith("icon")) {
            return "FacilityIcon";
        } else if (s.startsWith("siimage")) {
            return "ArticleImages";
        } else if (s.startsWith("siicon")) {
            return "ArticeIcons";
        } else if (s.startsWith("ssimage")) {
            return "ShopStartImage";
        } else if (s.startsWith("pframe")) {
        	return "PhotoFrame";
        }
        return "";
    }

    /**
     * Converts using the display density and truncates, so 10 dp at density 1.5 gives 15 px and 3
     * dp gives 4 (4.5 truncated).
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

	/**
	 * t is an hhmm integer left-padded to four digits, so 930 becomes "0930" and parses as 09:30.
	 * The Calendar carries that time on the epoch day in the default time zone, not today, because
	 * SimpleDateFormat fills no date. Returns null if parsing fails.
	 */
	public static Calendar parseTimeOfDay(int t) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("kkmm").parse(("000" + String.valueOf(t)).substring((("000" + String.valueOf(t)).length() - 4))));
			return c;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setViewAlpha(View v, float a) {
		v.setAlpha(a);
	}

	// 2 = English, 3 = German, 4 = French, anything else falls back to Dutch.
	public static void setLocale(Context context, int languageId) {
		switch (languageId) {
			case 2: setLocaleWithCode(context, "en"); break;
			case 3: setLocaleWithCode(context, "de"); break;
			case 4: setLocaleWithCode(context, "fr"); break;
			default: setLocaleWithCode(context, "nl"); break;
		}
	}

	/**
	 * Sets the locale on the Configuration object of these resources and pushes it back with
	 * updateConfiguration, so resources loaded afterwards through this context use the chosen
	 * language.
	 */
	private static void setLocaleWithCode(Context context, String languageLocale) {
		Locale locale = new Locale(languageLocale);
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * The trim test alone decides the result: true only when s holds at least one character above
	 * a space, so " a " is true and a lone tab is false; a null s throws.
	 */
	public static boolean isMeaningfulText(String s) {
		return !s.isEmpty() && !s.equals("") && !s.equals(" ") && !s.equals("   ") && !s.equals("    ") && !s.trim().isEmpty();
	}

	public static boolean isValidEmail(String s) {
		String trimmed = s.trim();
		return trimmed.contains("@") && trimmed.contains(".");
	}

}
