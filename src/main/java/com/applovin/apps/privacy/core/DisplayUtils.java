package com.applovin.apps.privacy.core;

import android.content.Context;
import android.util.TypedValue;

import java.util.Date;

/**
 * Helpers for screen sizes and for dates shown to the user.
 */
public class DisplayUtils {
  public static int dpToPixels(Context context, int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
  }

  /**
   * Formats the date in the device's locale and date format settings.
   */
  public static String formatDate(long millis, Context context) {
    return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
  }
}
