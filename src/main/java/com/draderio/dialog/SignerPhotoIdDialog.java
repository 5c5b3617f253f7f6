/*
 * Shows a signer's photo with their name, company, IP address, photo coordinates and creation
 * time, plus a small fixed map with a marker at the spot where the photo was taken. newInstance
 * stores an activity entity and an optional user entity on the instance. onCreateView fills the
 * layout from them and attaches a map fragment, and onResume waits for that map, adds a custom pin
 * and centres the camera. The pin bitmap is drawn by writeTextOnDrawable, which formats each axis
 * through convertCoordinates. onCreateView and onResume read activityEntity and its photo id
 * without null checks, so both must be set.
 */
package com.draderio.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ActivityEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.utils.FontUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class SignerPhotoIdDialog extends SimpleDialogFragment {
	public static String TAG = SignerPhotoIdDialog.class.getSimpleName();
	private ActivityEntity activityEntity;
	private UserEntity userEntity;
	private SupportMapFragment supportMapFragment;

	/**
	 * The base dialog gets a close button, an empty second label and the photo id title.
	 * userEntity may be null, in which case the name and company are taken from activityEntity.
	 */
	public static SignerPhotoIdDialog newInstance(ActivityEntity activityEntity, UserEntity userEntity) {
		SignerPhotoIdDialog dialog = new SignerPhotoIdDialog();
		dialog.init(R.string.close, R.string.empty, R.string.signer_photo_id, null);
		dialog.activityEntity = activityEntity;
		dialog.userEntity = userEntity;
		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class view supplies titleTextView and the dialog_content container that the
		// inflated layout is appended to before returning.
		View parentView = super.onCreateView(inflater, container, savedInstanceState);
		View mRoot = inflater.inflate(R.layout.dlg_signer_photo_id_view, container, false);

		// The title suffix and the user_name field read the same source, so they always show the
		// same name.
		if (userEntity == null) {
			titleTextView.setText(getString(R.string.signer_photo_id) + " - " + activityEntity.getUserName());
			((TextView) mRoot.findViewById(R.id.user_name)).setText(activityEntity.getUserName());
			((TextView) mRoot.findViewById(R.id.company_name)).setText(activityEntity.getCompanyName());
		} else {
			titleTextView.setText(getString(R.string.signer_photo_id) + " - " + userEntity.getString(1));
			((TextView) mRoot.findViewById(R.id.user_name)).setText(userEntity.getString(1));
			((TextView) mRoot.findViewById(R.id.company_name)).setText(userEntity.getCompanyName());
		}
		mRoot.findViewById(R.id.role).setVisibility(View.GONE);
		
		((TextView) mRoot.findViewById(R.id.ip_address)).setText(activityEntity.getUserPhotoId().getIpAddress());

		((TextView) mRoot.findViewById(R.id.geographic_coordinates)).setText(activityEntity.getUserPhotoId().getPhotoLocation().latitude + "; " + activityEntity
				.getUserPhotoId().getPhotoLocation().longitude);

		((TextView) mRoot.findViewById(R.id.date_time)).setText(Helper.formatDate(UI.DATE_TIME_FORMAT, activityEntity.getCreatedDate()));

		GoogleMapOptions googleMapOptions = new GoogleMapOptions();
		// Places the map's surface on top of its window so it draws inside the dialog.
		googleMapOptions.zOrderOnTop(true);

		supportMapFragment = SupportMapFragment.newInstance(googleMapOptions);
		// commit runs asynchronously after onCreateView returns, and by then mRoot, which holds
		// map_view, has been added to parentView.
		getChildFragmentManager().beginTransaction().replace(R.id.map_view, supportMapFragment, "map").commit();

		// A null photo URI is passed as an empty string rather than null.
		ImageLoaderHelper.displayImage(ImageLoaderHelper.noPhotoId, activityEntity.getUserPhotoId().getUri() == null ? "" : activityEntity.getUserPhotoId()
				.getUri().toString(), (ImageView) mRoot.findViewById(R.id.user_picture), (ProgressBar) mRoot.findViewById(R.id.picture_loading));

		LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
		dialogContent.addView(mRoot);

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		int scale = 15;

		// Zoom level 15 is fixed, and the update is final so the callback below can use it.
		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(activityEntity.getUserPhotoId().getPhotoLocation().latitude,
				activityEntity.getUserPhotoId().getPhotoLocation().longitude), scale);

		supportMapFragment.getExtendedMap(new OnCallBackImpl<GoogleMap>() {
			@Override
			public void onCallBack(GoogleMap map) {
				// Anchor (0.5, 1.0) puts the bottom centre of the pin bitmap on the photo
				// location.
				map.addMarker(new MarkerOptions().position(activityEntity.getUserPhotoId().getPhotoLocation())
						.icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.pin_photo_id, activityEntity.getUserPhotoId().getPhotoLocation())))
						.anchor(0.5f, 1.0f));
				// With gestures and zoom controls off, the map is a static preview that the user
				// cannot move.
				map.getUiSettings().setAllGesturesEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				map.moveCamera(cameraUpdate);
			}
		});
	}

	/**
	 * Draws onto a 300 by 120 dp canvas: the pin's top-left corner sits at (150, 60) dp, and two
	 * red 16 dp lines centred on x = 230 dp give the latitude at baseline 84 dp and the longitude
	 * at baseline 104 dp.
	 */
	private Bitmap writeTextOnDrawable(int drawableId, LatLng location) {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(conf, true);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		paint.setTypeface(FontUtils.getFont());
		// Centre alignment makes the x passed to drawText the middle of each text line.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Helper.convertDpToPixel(16f));
		Rect textRect = new Rect();

		Bitmap bmp = Bitmap.createBitmap(Helper.convertDpToPixel(300), Helper.convertDpToPixel(120), conf);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bm, Helper.convertDpToPixel(150), Helper.convertDpToPixel(60), paint);

		String text = convertCoordinates(location.latitude, true);
		paint.getTextBounds(text, 0, text.length(), textRect);
		canvas.drawText(text, Helper.convertDpToPixel(230), Helper.convertDpToPixel(84), paint);

		text = convertCoordinates(location.longitude, false);
		paint.getTextBounds(text, 0, text.length(), textRect);
		canvas.drawText(text, Helper.convertDpToPixel(230), Helper.convertDpToPixel(104), paint);

		return bmp;
	}

	/**
	 * Splits decimal degrees into degrees, minutes and seconds. For example, -33.5 as latitude
	 * gives deg 33, min 30 and sec 0.0, formatted as 33°30'00.0"S.
	 */
	private String convertCoordinates(double value, boolean isLatitude) {
		// The hemisphere letter carries the sign, so the parts are built from the magnitude
		double absValue = Math.abs(value);
		int deg = (int) absValue;
		int min = (int) ((absValue - deg) * 60);
		double sec = ((absValue - deg) * 60 - min) * 60;
		String side;

		// Only strictly positive values get N or E, so 0 is labelled S or W.
		if (value > 0) {
			side = isLatitude ? "N" : "E";
		} else {
			side = isLatitude ? "S" : "W";
		}

		return String.format(String.format("%02d°%02d'%04.1f\"%s", deg, min, sec, side));
	}
}
