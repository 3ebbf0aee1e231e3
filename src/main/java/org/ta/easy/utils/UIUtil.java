/*
 * Static helpers validate URLs and e-mail addresses, format durations, dates, distances and
 * prices, build coloured HTML text, check whether an intent resolves and run a circular reveal on
 * a dialog window. The duration helpers share parsingTime, which splits seconds into hours,
 * minutes and seconds indexed by the TIME constants. HTML text goes through fromHtml, which picks
 * the Html.fromHtml overload by SDK level. The instance methods attach a global-layout listener
 * that sets the bottom margin of a view tagged GoogleWatermark to a container's measured height.
 */
package org.ta.easy.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;

public class UIUtil {

    private static final String URL_REGEX = "^(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&;%\\$#_]*)?$";
    /**
     * Accepts http, https, ftp or ftps, then a host that starts and ends with a letter or digit,
     * then an optional path of the listed characters. matches() requires the whole string to fit.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);
    private static final String IPADDRESS_REGEX = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
    private static final String EMAIL_REGEX = "^[A-Za-z0-9._%'-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,4}$";
    private static final String SAFESTRING_REGEX = "^[.\\p{Alnum}\\p{Space}]{0,1024}$";
    private static final String SSN_REGEX = "^(?!000)([0-6]\\d{2}|7([0-6]\\d|7[012]))([ -]?)(?!00)\\d\\d\\3(?!0000)\\d{4}$";
    private static final String CREDITCARD_REGEX = "^(\\d{4}[- ]?){3}\\d{4}$";

    /**
     * A String argument selects this overload, which uses the pattern above. Other CharSequence
     * types go to the next overload, which uses the platform WEB_URL pattern instead.
     */
    public static boolean isValidURL(String url) {
        return !TextUtils.isEmpty(url) && URL_PATTERN.matcher(url).matches();
    }

    public static boolean isValidURL(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.WEB_URL.matcher(target).matches();
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * t is in seconds, and hours are not wrapped at 24. For t = 3725 the result is 1 hour, 62 % 60
     * = 2 minutes and 3725 % 60 = 5 seconds.
     */
    private static long[] parsingTime(long t) {
        long h = TimeUnit.MILLISECONDS.toHours(TimeUnit.SECONDS.toMillis(t));
        long m = TimeUnit.MILLISECONDS.toMinutes(TimeUnit.SECONDS.toMillis(t)) % TimeUnit.HOURS.toMinutes(1);
        long s = TimeUnit.MILLISECONDS.toSeconds(TimeUnit.SECONDS.toMillis(t)) % TimeUnit.MINUTES.toSeconds(1);
        return new long[]{h, m, s};
    }

    public static String getFormattedTimeZoneDate(long unixTimeStamp) {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(tz, Locale.getDefault());
        // The timestamp is in seconds, hence the factor of 1000. Adding the default zone's offset
        // and then formatting as UTC prints local wall-clock time; with an offset of +3 h,
        // timestamp 0 shows the time 03:00:00.
        calendar.setTimeInMillis(unixTimeStamp * 1000);
        calendar.add(Calendar.MILLISECOND,tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // the offset is in the time already
        return sdf.format(calendar.getTime());
    }

    /**
     * Only hours and minutes reach the pattern, as two longs, so seconds are dropped. With
     * "%02d:%02d" and t = 3725 the result is "01:02".
     */
    public static String getFormattedTime(String pattern, long t) {
        long hms[] = parsingTime(t);
        return String.format(Locale.getDefault(), pattern, hms[TIME.HOUR], hms[TIME.MINUTES]);
    }

    public static Spanned getFormattedDistanceMeasureHTML(Context ctx, double distance, String measure) {
        // Masking with 0x00ffffff drops the alpha byte, leaving only the RGB part for the font
        // tag.
        String textColor = "#" + Integer.toHexString(ctx.getResources().getColor(R.color.greyLight) & 0x00ffffff);
        // The distance is printed through %s, so 1.5 with "km" gives 1.5 followed by km in grey.
        String str = String.format(Locale.getDefault(),
                "%2$s<font color=%1$s>%3$s</font>",
                textColor, distance, measure);
        return fromHtml(str);
    }

    public static Spanned getFormattedTimeHTML(Context ctx, long t) {
        long hms[] = parsingTime(t);
        String textColor = "#" + Integer.toHexString(ctx.getResources().getColor(R.color.greyLight) & 0x00ffffff);
        String hour = ctx.getString(R.string.hour);
        String minutes = ctx.getString(R.string.minutes);
        String seconds = ctx.getString(R.string.seconds);
        Spanned spanned = null;
        // Shows the two largest units. 3725 s gives 1 hour 2 minutes, 125 s gives 2 minutes 5
        // seconds, and anything under a minute, including 0, shows seconds only.
        if (hms[TIME.HOUR] > 0) {
            spanned = fromHtml(String.format(Locale.getDefault(), "%2$d<font color=%1$s>%3$s</font></b>%4$d<font color=%1$s>%5$s</font>",
                    textColor, hms[TIME.HOUR], hour, hms[TIME.MINUTES], minutes));
        } else if (hms[TIME.MINUTES] > 0) {
            spanned = fromHtml(String.format(Locale.getDefault(), "%2$d<font color=%1$s>%3$s</font></b>%4$d<font color=%1$s>%5$s</font>",
                    textColor, hms[TIME.MINUTES], minutes, hms[TIME.SECONDS], seconds));
        } else {
            spanned = fromHtml(String.format(Locale.getDefault(), "%2$d<font color=%1$s>%3$s</font>",
                    textColor, hms[TIME.SECONDS], seconds));
        }
        return spanned;
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // FROM_HTML_MODE_LEGACY on N and above parses the same way as the single-argument method
        // used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // Returns true when at least one activity handles the intent as a default-category match;
        // isAvailable below runs the same query.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void revealAnimDialog(View view, Window window, boolean visible) {
        // Does nothing below Lollipop, where circular reveal is unavailable, or when no window is
        // given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            View decorView = window.getDecorView();
            // Diagonal, it is the circular reveal radius
            int revealRadius = (int) Math.hypot((decorView.getWidth()), (decorView.getHeight()));
            // Center X, the circular reveal center x
            int cx = (int) (view.getX() + (view.getWidth() / 2));
            // Center Y, the circular reveal center y
            int cy = (int) (view.getY()) + (view.getHeight()) + 56;
            // Showing grows the circle from 60 px to the full diagonal, and hiding shrinks it back
            // to 60 px, both over 500 ms. For a 1080 x 1920 decor view the radius is 2202 px. The
            // centre lies 56 px below the view's bottom edge.
            Animator animator;
            if (visible) {
                animator = ViewAnimationUtils
                        .createCircularReveal(
                                decorView,
                                cx,
                                cy,
                                60,
                                revealRadius
                        );
            } else {
                animator = ViewAnimationUtils
                        .createCircularReveal(
                                decorView,
                                cx,
                                cy,
                                revealRadius,
                                60
                        );
            }
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Indices into the array returned by parsingTime.
     */
    private class TIME {
        static final int HOUR = 0;
        static final int MINUTES = 1;
        static final int SECONDS = 2;
    }

    /**
     * Only positive margins are applied. The watermark is found by tag inside the view with id
     * mapcontainergoogle, and its layout params must be RelativeLayout.LayoutParams or the cast
     * throws.
     */
    private void setNextGoogleWatermarkPosition(Activity activity, int requestWatermarkBottomMargin) {
        if (requestWatermarkBottomMargin > 0) {
            LinearLayout mapContainer = activity.findViewById(R.id.mapcontainergoogle);
            if (mapContainer != null) {
                View watermarkContainer = mapContainer.findViewWithTag("GoogleWatermark");
                if (watermarkContainer != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermarkContainer.getLayoutParams();
                    params.bottomMargin = requestWatermarkBottomMargin;
                    watermarkContainer.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Each call creates a new listener. On each global layout it uses the container's measured
     * height as the watermark's bottom margin, so a height of zero before measurement changes
     * nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getContainerViewTreeObserver(final Activity activity, final View container) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int requestWatermarkBottomMargin = container.getMeasuredHeight();
                setNextGoogleWatermarkPosition(activity, requestWatermarkBottomMargin);
            }
        };
    }

    @SuppressWarnings({"deprecation", "NewApi"})
    public void removeViewTreeObserver(final Activity activity, final View container) {
        if (container != null) {
            // Below Jelly Bean only the older, deprecated removeGlobalOnLayoutListener exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(getContainerViewTreeObserver(activity, container));
            } else {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(getContainerViewTreeObserver(activity, container));
            }
        }
    }

    public void addViewTreeObserver(final Activity activity, final View container) {
        if (container != null) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(getContainerViewTreeObserver(activity, container));
        }
    }

    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static String UpFirstSymbol(String string) {
        // Uppercases only the first character, so "bonuses" becomes "Bonuses". An empty string
        // throws StringIndexOutOfBoundsException.
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public static String NumParseString(double prc) {
        DecimalFormat df2 = new DecimalFormat("#.##");
        DecimalFormat df1 = new DecimalFormat("#.#");
        String temp;
        // The number of decimals depends on the fraction. Whole values print as an int, values
        // with one decimal use "#.#", and others use "#.##" with rounding. For example, 2.0 gives
        // "+2", 2.5 gives "+2.5", 2.25 gives "+2.25", -1.5 gives "-1.5" and 0 gives "0".
        double z = prc % 1;
        if (z != 0) {
            if ((10 * prc) % 1 != 0) {
                temp = df2.format(prc);
            } else {
                temp = df1.format(prc);
            }
        } else {
            temp = String.valueOf((int) prc);
        }

        // Only positive values get a plus sign; negative values keep the minus sign from
        // formatting.
        if (prc > 0) {
            temp = "+" + temp.replace(",", ".");
        }

        // DecimalFormat uses the default locale's decimal separator, so any comma becomes a dot,
        // for zero and negatives too.
        temp = temp.replace(",", ".");
        return temp;
    }

    public static String HTMLParseTypePay(String totalPrice, Context context) {
        // Appends an ampersand and the capitalised bonuses label, both in the brand colour taken
        // from the TaxiService singleton.
        return totalPrice + "<font color='" + TaxiService.getInstance().getBrandColor2() + "'> & " + UpFirstSymbol(context.getString(R.string.bonuses)) + "</font>";
    }

    /**
     * Keeps the red, green and blue channels and fixes alpha at 150 of 255, about 59% opaque;
     * 0xFF336699 becomes 0x96336699.
     */
    public static int manipulateColor(int color) {
        int r = Math.round(Color.red(color));
        int g = Math.round(Color.green(color));
        int b = Math.round(Color.blue(color));
        return Color.argb(
                150,
                Math.min(r, 0xff),
                Math.min(g, 0xff),
                Math.min(b, 0xff)
        );
    }

    public static String dats(String AdvAt) {

        // Parses a timestamp with a numeric zone offset such as +0300. The result is then
        // formatted in the device's default zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.UK);
        Date date;
        String time = "";


        try {
            date = fmt.parse(AdvAt);
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            String datenow;
            String datetime = formater.format(date);
            datenow = dateFormat.format(cal.getTime());
            String datetimstart = (datetime.split(" ")[0]);
            // A timestamp on the same calendar day as today returns just HH:mm. Any other day
            // returns a newline followed by yyyy-MM-dd HH:mm, and a parse failure returns an empty
            // string.
            if (datetimstart.equals(datenow)) {
                time = datetime.split(" ")[1];
            } else {
                time = "\n" + datetime;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

}
