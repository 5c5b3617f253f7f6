/*
 * Wraps the Universal Image Loader singleton: one set of display options is built per placeholder
 * drawable at class load, integer codes select among them, and the displayImage overloads start
 * loads. The first overload also shows a spinner while loading and hides it when the load
 * completes, fails or is cancelled.
 */
package com.draderio.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.draderio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang.StringUtils;

public class ImageLoaderHelper {
	/**
	 * Codes read by getUserImageOptions(Integer); any other value falls back to
	 * defaultImageOptions.
	 */
	public static final int USER_NO_IMAGE = 1;
	public static final int USER_NO_IMAGE_INVITED = 2;
	public static final int EMAILED_USER_NO_IMAGE = 3;
	public static final int FAX_NO_IMAGE = 4;
	public static final int DOCUSIGN_USER = 5;
	public static final int EMAIL_NO_IMAGE = 6;

	/**
	 * Built once when the class loads; defaultImageOptions has no placeholder image, and each of
	 * the others uses its drawable for both the empty-URI image and the stub.
	 */
	public static final DisplayImageOptions defaultImageOptions = buildDisplayImageOptions(null);
	public static final DisplayImageOptions noCompanyPic = buildDisplayImageOptions(R.drawable.thm_image);
	public static final DisplayImageOptions noPhotoId = buildDisplayImageOptions(R.drawable.thm_no_photo_id);
	public static final DisplayImageOptions userImageOptions = buildDisplayImageOptions(R.drawable.thm_user);
	public static final DisplayImageOptions userImageInvitedOptions = buildDisplayImageOptions(R.drawable.thm_user_invited);
	public static final DisplayImageOptions emailedUserNoImageOptions = buildDisplayImageOptions(R.drawable.thm_user_emailed);
	public static final DisplayImageOptions faxNoImage = buildDisplayImageOptions(R.drawable.thm_fax);
	public static final DisplayImageOptions emailNoImage = buildDisplayImageOptions(R.drawable.thm_email);
	public static final DisplayImageOptions userDocuSignImageOptions = buildDisplayImageOptions(R.drawable.thm_user_docusign_blue);
	public static final DisplayImageOptions documentImageOptions = buildDisplayImageOptions(R.drawable.thm_doc);
	public static final DisplayImageOptions transactionImageOptions = buildDisplayImageOptions(R.drawable.thm_tr);
	
	/**
	 * An empty URL is turned into null so the loader treats it as an empty URI and shows the
	 * options' empty-URI image. The spinner must be non-null because every callback touches it.
	 */
	public static void displayImage(DisplayImageOptions options, String url, final ImageView imageView,
			final ProgressBar spinner) {
		if (StringUtils.isEmpty(url)) {
			url = null;
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				// Redraws the view once the bitmap is in place.
				view.invalidate();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				spinner.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Unlike the spinner overload, this does not turn an empty URL into null.
	 */
	public static void displayImage(DisplayImageOptions options, String url, final ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
	public static void displayImage(String url, final ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * Every option set resets the view before loading, caches in memory and on disc, and
	 * downsamples by powers of two. Passing null leaves out the placeholder images.
	 */
	public static DisplayImageOptions buildDisplayImageOptions(Integer imageForEmptyUri) {
		DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		if (imageForEmptyUri != null) {
			displayImageOptionsBuilder.showImageForEmptyUri(imageForEmptyUri);
			displayImageOptionsBuilder.showStubImage(imageForEmptyUri);
		}
		return displayImageOptionsBuilder.build();
	}

	public static DisplayImageOptions getUserImageOptions(boolean isRegistered) {
		return isRegistered ? userImageOptions : userImageInvitedOptions;
	}

	/**
	 * The code is unboxed for the switch, so null throws NullPointerException. For example, 5
	 * gives the DocuSign options and 7 gives the default options.
	 */
	public static DisplayImageOptions getUserImageOptions(Integer noImageId) {
		DisplayImageOptions resultOptions;

		switch (noImageId) {
		case USER_NO_IMAGE:
			resultOptions = userImageOptions;
			break;
		case USER_NO_IMAGE_INVITED:
			resultOptions = userImageInvitedOptions;
			break;
		case DOCUSIGN_USER:
			resultOptions = userDocuSignImageOptions;
			break;
		case EMAILED_USER_NO_IMAGE:
			resultOptions = emailedUserNoImageOptions;
			break;
		case FAX_NO_IMAGE:
			resultOptions = faxNoImage;
			break;
		case EMAIL_NO_IMAGE:
			resultOptions = emailNoImage;
			break;
		default:
			resultOptions = defaultImageOptions;
			break;
		}
		return resultOptions;
	}
	
}
