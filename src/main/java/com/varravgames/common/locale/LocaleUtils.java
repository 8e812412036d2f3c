package com.varravgames.common.locale;

import android.content.Context;
import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleUtils {
	
	/**
	 * The device's locale when system is true, the app's otherwise.
	 */
	public static Locale getSystemLocale(Context context, boolean system) {
		Resources resources = system ? Resources.getSystem() : context.getResources();
		return resources.getConfiguration().getLocales().get(0);
	}
	
	/**
	 * The date in the locale's long form put into format; "" for no date.
	 */
	public static String localize(Locale locale, Date date, String format) {
		if ( date == null ) return "";
		return String.format( locale, format, DateFormat.getDateInstance( DateFormat.LONG, locale ).format(date) );
	}
}
