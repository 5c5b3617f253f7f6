/*
 * Static UI and data utilities: splitting a combined user/host string around marker characters,
 * hiding the soft keyboard, formatting sizes and dates, caching map pin icons, converting between
 * dp and pixels, generating view ids, copying fields by reflection and measuring adapter rows.
 * State is shared through static fields: HEIGHT and WIDTH feed lockOrientation and the orientation
 * getters, and the pin descriptors stay null until mapMarkersInit runs, so getMarker depends on
 * that call. Many methods read resources through ProfileEntity.getContext(), so that context must
 * already be set.
 */
package com.draderio.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.xml.handler.EntityHandler;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

public class Helper {

	/**
	 * Screen dimensions, assigned outside these helpers; lockOrientation and the orientation
	 * getters read them, so they must be set before those calls.
	 */
	public static int HEIGHT;
	public static int WIDTH;
	/**
	 * Marker characters that split a combined string into a user part and a host part; HTTP_CHAR
	 * is checked before HTTPS_CHAR.
	 */
	public static String HTTP_CHAR = "$";
	public static String HTTPS_CHAR = "~";
	public static int API_VER;

	public static String BACK_TEXT;

	/**
	 * Returns the tail starting at the first HTTP_CHAR, or at the first HTTPS_CHAR if there is
	 * none, with the marker included. It returns null if neither marker occurs. For example,
	 * "bob$host" gives "$host".
	 */
	public static String getHostByUserName(String urlName) {
		int indHttp = urlName.indexOf(HTTP_CHAR);
		int indHttps = urlName.indexOf(HTTPS_CHAR);

		return indHttp >= 0 ? StringUtils.substring(urlName,
				urlName.indexOf(HTTP_CHAR)) : indHttps >= 0 ? StringUtils
				.substring(urlName, urlName.indexOf(HTTPS_CHAR)) : null;
	}

	/**
	 * Returns the text before the marker, or the whole string when there is no marker. The test is
	 * > 0, so a marker at index 0 also returns the input unchanged: "bob$host" gives "bob", and
	 * "$host" gives "$host".
	 */
	public static String getUserByUserName(String urlName) {
		int indHttp = urlName.indexOf(HTTP_CHAR);
		int indHttps = urlName.indexOf(HTTPS_CHAR);
		if (indHttp > 0)
			return StringUtils.substring(urlName, 0,
					urlName.indexOf(HTTP_CHAR));
		else if (indHttps > 0)
			return StringUtils.substring(urlName, 0,
					urlName.indexOf(HTTPS_CHAR));

		return urlName;
	}

	public static void hideKeyboard(View v) {
		hideKeyboard(ProfileEntity.getContext(), v);
	}

	public static void hideKeyboard(Activity activity, View v) {
		if (activity != null && v != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Context context, View v) {
		if (context != null && v != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Delegates using the application context, so the delayed task does not hold the activity
	 * itself.
	 */
	public static void hideKeyboardTimer(Activity activity, final View v) {
		if (activity != null && v != null) {
			Helper.hideKeyboardTimer(activity.getApplicationContext(), v);
		}
	}

	public static void hideKeyboardTimer(Context context, final View v) {
		if (context != null && v != null) {
			final InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard after a 200 ms delay, on the Timer's own thread rather than the
			// caller's, so that it runs after the view has had time to settle.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (imm != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}, 200);
		}
	}

	/**
	 * Mutates the caller's builder: when UI.HTTP is not at index 0 it is prepended, and the caller
	 * keeps the prefixed text even when the regex then fails.
	 */
	public static boolean isWebUrlValid(StringBuilder webUrl) {
		if (webUrl.indexOf(UI.HTTP) != 0) {
			webUrl.insert(0, UI.HTTP);
		}
		return webUrl.toString().matches(UI.WEB_URL_REGEXP);
	}

	public static String urlWithoutHttp(String value) {
		if (value != null && value.startsWith(UI.HTTP)) {
			value = value.substring(UI.HTTP.length());
		}
		return value;
	}

	public static String urlWithHttp(String value) {
		if (value != null && !value.startsWith(UI.HTTP)) {
			value = UI.HTTP + value;
		}
		return value;
	}

	/**
	 * Screens of LARGE size class or above are marked as tablets, and those are forced to
	 * landscape only when HEIGHT < 752; otherwise their orientation is left free. Every smaller
	 * screen is forced to portrait. HEIGHT must be set before this runs.
	 */
	public static void lockOrientation(Activity activity) {
		Configuration config = activity.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ProfileEntity.isTablet = true;
			if (HEIGHT < 752) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			ProfileEntity.isTablet = false;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Meant as a touch listener: while the touch is on the element with elementId, the parent is
	 * told not to intercept, so the inner view scrolls. Interception is allowed again on
	 * ACTION_UP. It returns false, so the event is never consumed and still reaches the view.
	 */
	public static boolean enableScrollInScrollView(View v, MotionEvent event, int elementId) {
		if (v.getId() == elementId) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return false;
	}

	public static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * A null size gives an empty string and 0 gives "0 B". Otherwise the largest unit whose value
	 * is strictly above 1 is chosen; GB and MB are rounded to one decimal and KB to a whole
	 * number. For example, 1536 gives k=1.5, which rounds to "2 KB"; 1024 gives k=1.0, which is
	 * not above 1, so "1024 B"; and 1572864 gives "1.5 MB".
	 */
	public static String formatSize(Integer size) {
		String formattedSizeStr;
		if (size == null) {
			formattedSizeStr = "";
		} else if (size == 0) {
			formattedSizeStr = "0 B";
		} else {
			double k = size / 1024.0;
			double m = ((size / 1024.0) / 1024.0);
			double g = (((size / 1024.0) / 1024.0) / 1024.0);
			formattedSizeStr = g > 1 ? Math.round(g * 10) / 10.0 + " GB"
					: m > 1 ? Math.round(m * 10) / 10.0 + " MB" : k > 1 ?

					Math.round(k) + " KB" : size + " B";
		}
		return formattedSizeStr;
	}

	public static String formatDate(Date date) {
		return formatDate(UI.DATE_TIME_FORMAT, date);
	}

	/**
	 * A null date also yields an empty string.
	 */
	public static String formatDate(DateFormat format, Date date) {
		String formattedDate = "";
		try {
			formattedDate = date == null ? "" : format.format(date);
		} catch (Throwable ignore) {
			// formatting errors are ignored, an empty string is returned
		}
		return formattedDate;
	}

	/**
	 * Changes nothing unless ProfileEntity.isList() is true; in that case new items get the hit
	 * color and the rest a transparent background with a white drawing-cache color.
	 */
	public static void setNewItemBackground(View convertView, boolean isNew, View v) {
		if (ProfileEntity.isList()) {
			if (isNew) {
				v.setBackgroundColor(convertView.getResources().getColor(R.color.hit));
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setDrawingCacheBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * Pin icons created lazily by mapMarkersInit and shared by every getMarker call.
	 */
	static BitmapDescriptor pinBuy;
	static BitmapDescriptor pinList;
	static BitmapDescriptor pinDual;
	static BitmapDescriptor pinRefi;

	/**
	 * Creates only the descriptors that are still null, so repeated calls reuse the existing ones.
	 */
	public static void mapMarkersInit() {
		if (pinBuy == null)
			pinBuy = BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_buy);
		if (pinList == null)
			pinList = BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_list);
		if (pinDual == null)
			pinDual = BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_dual);
		if (pinRefi == null)
			pinRefi = BitmapDescriptorFactory.fromResource(R.drawable.ico_pin_refi);
	}

	/**
	 * Returns null for a side other than the four mapped ones, or before mapMarkersInit has run. A
	 * null side throws NullPointerException because side.equals is called on it.
	 */
	public static BitmapDescriptor getMarker(Side side) {
		return (side.equals(Side.buy)) ? pinBuy : (side.equals(Side.sell)) ?
		pinList : (side.equals(Side.listbuy)) ? pinDual : (side.equals(Side.refi)) ? pinRefi : null;
	}

	/**
	 * Creates an indeterminate, non-cancelable dialog with the custom progress layout only when
	 * none is passed. The caller keeps the returned instance and passes it back here and to
	 * hideProgressDialog, so one dialog is reused.
	 */
	public static ProgressDialog showProgressDialog(Context context, ProgressDialog progress) {
		if (progress == null) {
			progress = ProgressDialog.show(context, "", "", true, false);
			progress.setContentView(R.layout.progress);
		}
		progress.show();
		return progress;
	}

	/**
	 * Returns the same instance after dismissing it, so the caller can show it again later.
	 */
	public static ProgressDialog hideProgressDialog(ProgressDialog progress) {
		if (null != progress) {
			progress.dismiss();
		}
		return progress;
	}

	/**
	 * Scales by densityDpi/160 and truncates: 10 dp at 240 dpi gives 15 px.
	 */
	public static int convertDpToPixel(float dp) {
		Resources resources = ProfileEntity.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	/**
	 * The inverse without truncation: 15 px at 240 dpi gives 10.0 dp.
	 */
	public static float convertPixelsToDp(int px) {
		Resources resources = ProfileEntity.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Next id to hand out; it starts at 1, so 0 is never returned.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Compare-and-set loop: it reads the current value, computes the successor and retries if
	 * another thread changed the counter in between. Ids stay within 1..0x00FFFFFF, and after
	 * 0x00FFFFFF the next value is 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Returns WIDTH in landscape and HEIGHT in any other orientation; getOrientationHeight returns
	 * the opposite pair.
	 */
	public static int getOrientationWidth() {
		int orientation = ProfileEntity.getContext().getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? WIDTH : HEIGHT;
	}

	public static int getOrientationHeight() {
		int orientation = ProfileEntity.getContext().getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? HEIGHT : WIDTH;
	}

	/**
	 * True when the device API level is at least versionCode.
	 */
	public static boolean checkVersionCode(int versionCode) {
		int currentVersion = Build.VERSION.SDK_INT;
		return currentVersion >= versionCode;
	}

	/**
	 * Copies non-final fields of simple type (primitives, String, direct Number subclasses,
	 * Boolean, Date) from overrideObject onto mergeResultObj. Only fields declared on
	 * overrideObject's own class are copied, not inherited ones, and object-valued fields are left
	 * alone. Any reflection failure, such as mergeResultObj lacking one of the fields, returns
	 * null instead of a partial result.
	 */
	public static Object mergeObject(Object mergeResultObj, Object overrideObject) {
		Object resultObject;
		try {
			for (Field field : overrideObject.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				if (!Modifier.isFinal(field.getModifiers())) {
					Class fieldType = field.getType();
					/* primitive type, string, number, boolean or date */
					if (fieldType.isPrimitive() || fieldType.equals(String.class)
							|| (fieldType.getSuperclass() != null && fieldType.getSuperclass().equals(Number.class))
							|| fieldType.equals(java.lang.Boolean.class) || fieldType.equals(java.util.Date.class)) {
						field.set(mergeResultObj, field.get(overrideObject));
					}
				}
			}
			resultObject = mergeResultObj;
		} catch (Exception anyException) {
			resultObject = null;
		}
		return resultObject;
	}

	/**
	 * Needs a no-argument constructor reachable by newInstance. Null and final fields are skipped
	 * and simple values are copied as they are. Any other field is cloned recursively, except that
	 * a field pointing to the object itself is pointed at the new clone. Any exception makes the
	 * whole result null.
	 */
	private static Object cloneObject(Object object) {
		Object cloneObject;
		try {
			cloneObject = object.getClass().newInstance();

			for (Field field : object.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				if (field.get(object) != null && !Modifier.isFinal(field.getModifiers())) {
					if (field.getType().isPrimitive() || field.getType().equals(String.class)
							|| field.getType().getSuperclass().equals(Number.class)
							|| field.getType().equals(Boolean.class)) {
						field.set(cloneObject, field.get(object));
					} else {
						Object childObj = field.get(object);
						if (childObj == object) {
							field.set(cloneObject, cloneObject);
						} else {
							field.set(cloneObject, cloneObject(field.get(object)));
						}
					}

				}
			}
		} catch (Exception anyException) {
			cloneObject = null;
		}
		return cloneObject;
	}

	/**
	 * Falls back to the current date when the release-date string is empty or cannot be parsed
	 * with DOT_DATE_FORMAT; the date is then formatted with UI.DATE_FORMAT.
	 */
	public static String getReleaseDateString() {
		String dateStr = ProfileEntity.getContext().getString(R.string.app_release_date);
		Date date = new Date();
		if (!StringUtils.isEmpty(dateStr)) {
			try {
				date = EntityHandler.DOT_DATE_FORMAT.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return UI.DATE_FORMAT.format(date);
	}

	/**
	 * Measures each row, and for a GroupedListAdapter the first groupSize headers as well, with no
	 * size limit, adding the divider height each time. The float divider makes the compound +=
	 * truncate at every step: with a divider of 1.5 and two 40 px rows, the total goes 41 and then
	 * 82.
	 */
	public static int getFiltersAdapterHeight(Adapter adapter, int groupSize) {
		int height = 0;
		View mView;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		float dividerHeight = ProfileEntity.getContext().getResources().getDimension(R.dimen.dividerHeight);

		for (int i = 0; i < adapter.getCount(); i++) {
			mView = adapter.getView(i, null, null);
			mView.measure(widthMeasureSpec, heightMeasureSpec);
			height += mView.getMeasuredHeight() + dividerHeight;
		}
		if (adapter instanceof GroupedListAdapter) {
			for (int i = 0; i < groupSize; i++) {
				mView = ((GroupedListAdapter) adapter).getHeaderView(i, null, null);
				mView.measure(widthMeasureSpec, heightMeasureSpec);
				height += mView.getMeasuredHeight() + dividerHeight;
			}
		}
		return height;
	}

	/**
	 * Calls onResume directly on the fragment; a null fragment is ignored.
	 */
	public static void callOnResumeFragment(Fragment fragment) {
		if (fragment != null) {
			fragment.onResume();
		}
	}
}
