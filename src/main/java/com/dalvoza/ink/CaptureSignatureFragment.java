/*
 * Lets the user crop a photographed signature in a dialog and turns it into a bitmap whose light
 * pixels are transparent. Depending on the flag given to newInstance, onStart either hands a
 * temp-file Uri to SigningActivity.startCapture and closes, or decodes the image at m_CameraResult
 * into the nested CroppingImageView. The seek bar feeds setBlackLevel, which puts a grayscale
 * threshold filter on the preview. The adopt button calls generateFinalBitmap, which reuses that
 * threshold, crops the image and passes the result to SigningActivity.captureFinished. The crop
 * rectangle stays in view coordinates until generateFinalBitmap maps it to screen scale.
 */
package com.dalvoza.ink;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.draderio.R;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.SimpleDialogFragment;
import com.draderio.utils.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CaptureSignatureFragment extends SimpleDialogFragment
{
	public static final String TAG = "com.dalvoza." + "ink.CaptureSignature";

	public static final String EXTRA_CAPTUREDIMAGE = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.CapturedImage";

	private static final String KEY_BLACK_LEVEL   = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.BlackLevel";
	private static final String KEY_CROP_AREA_BOTTOM = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.CropAreaBottom";
	private static final String KEY_CROP_AREA_LEFT   = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.CropAreaLeft";
	private static final String KEY_CROP_AREA_RIGHT  = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.CropAreaRight";
	private static final String KEY_CROP_AREA_TOP    = BuildConfig.PACKAGE_NAME + ".CameraSignatureCaptureActivity.CropAreaTop";

	private static final String PARAM_RETURNED = "Returned";
	private static final String PARAM_PICURI   = "PicUri";
	
	private static final int SIGNATURE_GRAYS    = 10;
	/**
	 * Initial seek bar progress set in showCroppingView; setBlackLevel turns it into a threshold
	 * of 2.55 * 37 = 94.35.
	 */
	private static final int OPTIMAL_BLACK      = 37;
	
	private static final String PARAM_TYPE = "type";
	/**
	 * When true, onStart starts a new camera capture instead of showing the cropping view;
	 * newInstance sets it to the inverse of isCaptured.
	 */
	private boolean m_TakePicture = true;
	
	/**
	 * Image source: decoded by showCroppingView, or replaced by captureImage with a temp file Uri
	 * before it goes to SigningActivity.startCapture.
	 */
	private Uri m_CameraResult;
	private Bitmap m_CapturedImage;
	private SeekBar m_BlackLevel;
	private CroppingImageView m_Preview;
	private ImageButton m_Capture;
	private View mRoot;
	private SignatureType type ;

	private SigningActivity signingActivity;

	/**
	 * Stores the activity, type and Uri straight into fields. Passing isCaptured false makes
	 * onStart launch the camera; passing true shows cropping on cameraResult.
	 */
	public static CaptureSignatureFragment newInstance(SigningActivity signingActivity, SignatureType mType, boolean isCaptured, Uri cameraResult){
		CaptureSignatureFragment fragment = new CaptureSignatureFragment();
		fragment.init(R.string.cancel,R.string.adopt,R.string.empty,true,null);
		fragment.type  =mType;
		fragment.signingActivity = signingActivity;
		fragment.m_TakePicture = !isCaptured;
		fragment.m_CameraResult = cameraResult;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,String.valueOf(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view supplies the dialog frame with title and buttons; the capture layout
		// inflated next is added into its dialog_content container at the end of this method.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.ds_camera_sigcapture,null);
		titleTextView.setText(getString(R.string.draw_your_signature, type));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				try {
					// generateFinalBitmap throws IllegalArgumentException when the mapped crop
					// comes out under one pixel wide or tall, because Bitmap.createBitmap rejects
					// a zero size; dismiss is then skipped, so the dialog stays open and shows a
					// message.
					final Bitmap tempBitmap = m_Preview.generateFinalBitmap();
					signingActivity.captureFinished(tempBitmap, type);
					dismiss();
				} catch (final IllegalArgumentException e) {
					SimpleDialog dialog = new SimpleDialog(getActivity(),"", getString(R.string.camera_signature_capture_activity_cropped_away_signature), true, false,  null);
					dialog.show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				dismiss();
				signingActivity.adoptCanceled();
			}
		});

		m_Preview = (CroppingImageView) mRoot.findViewById(R.id.camera_sigcapture_preview);
		m_BlackLevel = (SeekBar) mRoot.findViewById(R.id.camera_sigcapture_blacklevel);
		m_Capture = (ImageButton) mRoot.findViewById(R.id.camera_sigcapture_capture);

		m_Capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				captureImage();
				dismiss();
			}
		});

		m_BlackLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Intentionally blank
			}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				// Intentionally blank
			}
			
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
									final boolean fromUser) {
				// Each move of the bar re-thresholds the preview live, and generateFinalBitmap
				// later reads the same stored level, so the saved bitmap follows what the preview
				// showed.
				m_Preview.setBlackLevel(progress);
			}
		});

        LinearLayout dialogContentLayout = (LinearLayout) root.findViewById(R.id.dialog_content);
        dialogContentLayout.addView(mRoot);
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (m_TakePicture) {
			dismiss();
			captureImage();
		} else
			showCroppingView();
	}
	
	//////////////////////////////////////////////////////////////////
	// showCroppingView
	//
	public void showCroppingView() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the image size without allocating pixels; a width or
			// height of zero or less means the stream could not be decoded, so the dialog closes.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(
					m_CameraResult), null, options);

			if (options.outHeight <= 0 || options.outWidth <= 0) {
				dismiss();
				return;
			}
			
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Integer division gives the downsampling factor. Example: a 3264x2448 photo on a
			// 1080x1920 display gives max(2448/1920, 3264/1080) = max(1, 3) = 3. A second stream
			// is opened below because the bounds-only decode has consumed the first.
			options.inSampleSize = Math.max(Math.round(options.outHeight / displayMetrics.heightPixels),
					Math.round(options.outWidth / displayMetrics.widthPixels));
			options.inJustDecodeBounds = false;

			m_CapturedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(
					m_CameraResult), null, options);
			m_Preview.setImageBitmap(m_CapturedImage);
			if (m_Preview.getDrawable() == null) {
				dismiss();
			}
			// When this changes the progress, the seek bar listener calls setBlackLevel, so the
			// preview gets its starting threshold filter here.
			m_BlackLevel.setProgress(OPTIMAL_BLACK);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			dismiss();
		}
	}

	//////////////////////////////////////////////////////////////////
	// captureImage
	//
	protected void captureImage() {
		try {
			// If an IOException is thrown, only its stack trace is printed, and execution still
			// reaches startCapture with whatever m_CameraResult holds at that point.
			m_CameraResult = Uri.fromFile(IOUtils.getTempFile(getActivity(), "DSI.jpg"));
			if (m_CameraResult == null) {
				throw new IOException(getString(R.string.camera_signature_capture_activity_unable_to_create_temp_file));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		signingActivity.startCapture(m_CameraResult);
		dismiss();
	}
	

	/**
	 * Image view that draws a crop rectangle over the image, lets the user drag its corners and
	 * builds the final signature bitmap from the cropped area. The rectangle is kept in view pixel
	 * coordinates in m_CropArea and is recentred whenever the view size changes.
	 */
	public static class CroppingImageView extends ImageView
	{
		private static final float CROP_DEFAULT_WIDTH  = 0.9f;
		private static final float CROP_DEFAULT_HEIGHT = 0.5f;
		/**
		 * The outline is drawn this many pixels outside m_CropArea on each side.
		 */
		private static final int CROP_LINE_OFFSET = 2;
		/**
		 * Radius in view pixels around a corner within which ACTION_DOWN grabs that corner.
		 */
		private static final int TOUCH_DISTANCE = 50;
		private static final int NONE = 0;
		private static final int UPPER_LEFT = 1;
		private static final int UPPER_RIGHT = 2;
		private static final int LOWER_LEFT = 3;
		private static final int LOWER_RIGHT = 4;
		private RectF m_CropArea = new RectF();
		private Paint m_CropLine = new Paint();
		private Paint m_CropHandle;
		private Paint m_CropMask;
		/**
		 * Cleared by setCropArea so that autoSizeCropArea(false) leaves an explicit rectangle
		 * alone; onSizeChanged passes true and resets it anyway.
		 */
		private boolean m_AutoSizeCropArea = true;
		/**
		 * Corner being dragged, one of NONE to LOWER_RIGHT; set on ACTION_DOWN and cleared on UP
		 * or CANCEL.
		 */
		private int m_TrackingPoint;
		/**
		 * Threshold on the 0..255 channel scale, subtracted from each pixel's average in
		 * getBlackLevelColorMatrix.
		 */
		private float m_BlackLevel;

		public CroppingImageView(final Context context) {
			this(context, null);
		}

		public CroppingImageView(final Context context, final AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public CroppingImageView(final Context context, final AttributeSet attrs,
								 final int defStyle) {
			super(context, attrs, defStyle);
			m_CropLine.setColor(getResources().getColor(R.color.crop_color));
			m_CropLine.setStrokeWidth(4.f);
			m_CropLine.setStyle(Paint.Style.STROKE);

			m_CropHandle = new Paint(m_CropLine);
			m_CropHandle.setStyle(Paint.Style.FILL_AND_STROKE);

			m_CropMask = new Paint();
			m_CropMask.setARGB(64, 0, 0, 0);
			m_CropMask.setStyle(Paint.Style.FILL);
		}
		
		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw,
									 final int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Each resize recentres the default crop and discards any rectangle set or dragged
			// before.
			autoSizeCropArea(true);
		}
		
		@Override
		protected void onDraw(final Canvas canvas) {
			// The image is drawn first. The four mask rectangles then tile everything outside
			// m_CropArea without overlap, so the 64-alpha shade has one strength. Each handle is a
			// 270-degree wedge in a 12-pixel box at a corner, with the missing quarter facing into
			// the crop.
			super.onDraw(canvas);
			
			// Draw the mask
			canvas.drawRect(0.f, 0.f, canvas.getWidth(), m_CropArea.top, m_CropMask);
			canvas.drawRect(0.f, m_CropArea.top, m_CropArea.left, canvas.getHeight(), m_CropMask);

			canvas.drawRect(m_CropArea.right, m_CropArea.top, canvas.getWidth(),
					canvas.getHeight(), m_CropMask);
			canvas.drawRect(m_CropArea.left, m_CropArea.bottom, m_CropArea.right,
					canvas.getHeight(),	m_CropMask);

			// Draw the crop lines
			canvas.drawRect(m_CropArea.left - CROP_LINE_OFFSET, m_CropArea.top - CROP_LINE_OFFSET,
					m_CropArea.right + CROP_LINE_OFFSET, m_CropArea.bottom	+ CROP_LINE_OFFSET, m_CropLine);

			// Draw the crop handles
			canvas.drawArc(new RectF(m_CropArea.left - 8.f, m_CropArea.top - 8.f, m_CropArea.left + 4.f,
							 m_CropArea.top + 4.f), 90.f, 270.f, true, m_CropHandle);
			canvas.drawArc(new RectF(m_CropArea.right - 4.f, m_CropArea.top - 8.f, m_CropArea.right + 8.f,
							 m_CropArea.top + 4.f), 180.f, 270.f, true, m_CropHandle);
			canvas.drawArc(new RectF(m_CropArea.left - 8.f, m_CropArea.bottom - 4.f, m_CropArea.left + 4.f,
							 m_CropArea.bottom + 8.f), 0.f, 270.f, true, m_CropHandle);
			canvas.drawArc(new RectF(m_CropArea.right - 4.f,m_CropArea.bottom - 4.f, m_CropArea.right + 8.f,
							 m_CropArea.bottom + 8.f), 270.f, 270.f, true,m_CropHandle);
		}
		
		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			// Returns true for every event so the view keeps receiving MOVE and UP after DOWN.
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					m_TrackingPoint = NONE;
					break;
				case MotionEvent.ACTION_DOWN:
					// Corners are tested upper-left, upper-right, lower-left, lower-right, and the
					// first one within TOUCH_DISTANCE wins, which matters once the crop is under
					// 50 pixels wide or tall. Example: a touch at (10,10) with the crop's top-left
					// at (0,0) is about 14.1 away, so UPPER_LEFT.
					if (PointF.length(event.getX() - m_CropArea.left, event.getY() - m_CropArea.top) < TOUCH_DISTANCE) {
						m_TrackingPoint = UPPER_LEFT;
					} else if (PointF.length(event.getX() - m_CropArea.right, event.getY() - m_CropArea.top) < TOUCH_DISTANCE) {
						m_TrackingPoint = UPPER_RIGHT;
					} else if (PointF.length(event.getX() - m_CropArea.left, event.getY() - m_CropArea.bottom) < TOUCH_DISTANCE) {
						m_TrackingPoint = LOWER_LEFT;
					} else if (PointF.length(event.getX() - m_CropArea.right, event.getY() - m_CropArea.bottom) < TOUCH_DISTANCE) {
						m_TrackingPoint = LOWER_RIGHT;
					} else {
						m_TrackingPoint = NONE;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					switch (m_TrackingPoint) {
						case UPPER_LEFT:
							// Each dragged edge is clamped to the view and kept at least one pixel
							// from the opposite edge, so the rectangle never inverts. Example:
							// with right at 300, dragging left to x=350 sets left to 299.
							m_CropArea.left = Math.min(Math.max(event.getX(), 0), m_CropArea.right - 1);
							m_CropArea.top  = Math.min(Math.max(event.getY(), 0), m_CropArea.bottom - 1);
							invalidate();
							break;
						case UPPER_RIGHT:
							m_CropArea.right = Math.max(Math.min(event.getX(), getWidth()), m_CropArea.left + 1);
							m_CropArea.top   = Math.min(Math.max(event.getY(), 0), m_CropArea.bottom - 1);
							invalidate();
							break;
						case LOWER_LEFT:
							m_CropArea.left   = Math.min(Math.max(event.getX(), 0), m_CropArea.right - 1);
							m_CropArea.bottom = Math.max(Math.min(event.getY(), getHeight()), m_CropArea.top + 1);
							invalidate();
							break;
						case LOWER_RIGHT:
							m_CropArea.right  = Math.max(Math.min(event.getX(), getWidth()), m_CropArea.left + 1);
							m_CropArea.bottom = Math.max(Math.min(event.getY(), getHeight()), m_CropArea.top + 1);
							invalidate();
							break;
					}
					break;
			}
			
			return true;
		}
		
		public Bitmap generateFinalBitmap() {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			
			BitmapDrawable original = (BitmapDrawable)getDrawable();
			RectF screenSize = new RectF(0.f, 0.f, displayMetrics.widthPixels, displayMetrics.heightPixels);
			RectF originalSize = new RectF(0.f, 0.f, original.getIntrinsicWidth(), original.getIntrinsicHeight());
			RectF displaySize = new RectF(0.f, 0.f, getWidth(), getHeight());
			Matrix displayToOriginal = new Matrix();
			// Maps the view rectangle onto the intrinsic-size rectangle with one uniform scale
			// aligned at top-left, carrying m_CropArea into image pixels.
			displayToOriginal.setRectToRect(displaySize, originalSize, Matrix.ScaleToFit.START);
			RectF originalCrop = new RectF();
			displayToOriginal.mapRect(originalCrop, m_CropArea);
			
			Matrix originalToScreen = new Matrix();
			// Both the crop and the whole image are scaled to fit the screen; offsetting the image
			// bounds by the crop's top-left puts the crop at the new bitmap's origin.
			originalToScreen.setRectToRect(originalSize, screenSize, Matrix.ScaleToFit.START);
			RectF finalCrop = new RectF();
			originalToScreen.mapRect(finalCrop, originalCrop);
		
			RectF finalBounds = new RectF();
			originalToScreen.mapRect(finalBounds, originalSize);
			finalBounds.offset(-finalCrop.left, -finalCrop.top);
			
			// Example: view 1000x800, image 500x400, crop (50,200,950,600) maps to
			// (25,100,475,300); a 1080x1920 screen scales that by min(2.16, 4.8) = 2.16 to
			// (54,216,1026,648), giving a 972x432 bitmap.
			Bitmap bmp = Bitmap.createBitmap((int)finalCrop.width(), (int)finalCrop.height(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);			
			
			original.setBounds((int)finalBounds.left, (int)finalBounds.top, (int)finalBounds.right, (int)finalBounds.bottom);
			ColorMatrix m = new ColorMatrix();
			// setConcat applies the second matrix first: the threshold turns each pixel into a
			// gray value g, then alpha becomes 255 - g, so white gives 0 and black gives 255.
			m.setConcat(new ColorMatrix(new float[] { // Keeps the colors and makes light pixels transparent, dark ones opaque.
					1, 0, 0, 0, 0,
					0, 1, 0, 0, 0,
					0, 0, 1, 0, 0,
					-1.f / 3, -1.f / 3, -1.f / 3, 0, 255 }),
					getBlackLevelColorMatrix());
			original.setColorFilter(new ColorMatrixColorFilter(m));
			// Parts of the image that fall outside the crop-sized canvas are cut off.
			original.draw(c);
			
			return bmp;
		}
			
		protected void setBlackLevel(float blackLevel) {
			// Converts the seek bar progress to the 0..255 scale: 37 becomes 94.35 and 100 becomes
			// 255.
			m_BlackLevel = 2.55f * blackLevel;
			setColorFilter(new ColorMatrixColorFilter(getBlackLevelColorMatrix()));
		}
		
		private ColorMatrix getBlackLevelColorMatrix() {
			ColorMatrix m = new ColorMatrix();
			// First stage: each RGB channel becomes the average of red, green and blue minus
			// m_BlackLevel; alpha passes through.
			float[] matrix = new float[] { 1.f / 3, 1.f / 3, 1.f / 3, 0, -m_BlackLevel,
					1.f / 3, 1.f / 3, 1.f / 3, 0, -m_BlackLevel,
					1.f / 3, 1.f / 3, 1.f / 3, 0, -m_BlackLevel,
					0, 0, 0, 1, 0 };
			// Second stage sums the three equal channels times 25, so each channel is 75 *
			// (average - level), clamped to 0..255. With level 94.35, an average of 100 gives
			// 423.75, so white; 90 gives a negative value, so black; only averages between 94.35
			// and 97.75 end up gray.
			m.setConcat(new ColorMatrix(new float[] { 25, 25, 25, 0, 0,
					25, 25, 25, 0, 0, 25, 25, 25, 0, 0, 0, 0, 0, 1, 0 }), new ColorMatrix(matrix));
			return m;
		}
		
		protected RectF getCropArea() {
			return m_CropArea;
		}
		
		/**
		 * Keeps a reference to the caller's RectF, so later drags change that object; auto sizing
		 * stays off until a reset.
		 */
		protected void setCropArea(final RectF cropArea) {
			m_CropArea = cropArea;
			m_AutoSizeCropArea = false;
			invalidate();
		}
		
		protected void autoSizeCropArea(final boolean reset) {
			m_AutoSizeCropArea = m_AutoSizeCropArea || reset;
			int w = getWidth();
			int h = getHeight();
			if (m_AutoSizeCropArea && w > 0 && h > 0) {
				// Default crop is 90% of the width and 50% of the height, centred; w=1000, h=800
				// gives (50,200,950,600). A zero width or height skips this.
				m_CropArea.set(0, 0, w * CROP_DEFAULT_WIDTH, h * CROP_DEFAULT_HEIGHT);
				m_CropArea.offset((w - m_CropArea.right) / 2.f, (h - m_CropArea.bottom) / 2.f);
				invalidate();
			}
		}
	}




}
