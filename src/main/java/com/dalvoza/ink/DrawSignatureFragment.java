/*
 * Shows a dialog in which the user draws a signature or initials with a finger, then hands the
 * cropped drawing back to the signing activity. Instances come from newInstance, which sets the
 * type and activity before onCreateView runs. onCreateView inflates its own layout into the parent
 * dialog's content area, wires the adopt, cancel, clear and three pen colour buttons, and listens
 * to the ISignatureView so that a change enables adopt. A non-empty drawing's bitmap, crop corners
 * and colour are saved in onSaveInstanceState and restored in onCreateView, and the window is
 * resized on start and on each configuration change.
 */
package com.dalvoza.ink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.dialog.SimpleDialogFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class represents a dialog box that is used when making a signature. The user can draw the
 * signature with their finger. The changes made to the bitmap are flagged and displayed on the canvas.
 */

public class DrawSignatureFragment extends SimpleDialogFragment implements PropertyChangeListener {
    //Keys for saved instance state

    public static final String TAG = DrawSignatureFragment.class.getName();
    /**
     * Each Bundle key is prefixed with the class name, keeping it distinct from other keys in the
     * same saved state.
     */
    private static final String STATE_BITMAP = TAG + ".bitmap";
    private static final String STATE_CROP_TOP_LEFT = TAG + ".cropTopLeft";
    private static final String STATE_CROP_BOT_RIGHT = TAG + ".cropBotRight";
    private static final String STATE_COLOR = TAG + ".color";
    /**
     * The drawing surface: it reports changes to this fragment, supplies the bitmap and crop box
     * for the result, and is the source of everything saved in instance state.
     */
    private ISignatureView mSignature;
    /**
     * Set only by newInstance; the adopt and cancel listeners call back into it.
     */
    private SigningActivity signingActivity;
    private SignatureType mType;

    public DrawSignatureFragment() {
    }

    public static DrawSignatureFragment newInstance(SigningActivity a, SignatureType t) {
        // String resources for cancel, adopt and an empty string go to init, while the type and
        // activity are stored straight on the instance.
        DrawSignatureFragment instance = new DrawSignatureFragment();
        instance.init(R.string.cancel, R.string.adopt, R.string.empty,null);
        instance.mType = t;
        instance.signingActivity = a;
        return instance;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The parent builds the dialog frame whose titleTextView, okButton and cancelButton are
        // used below; the inflated layout is attached to its dialog_content at the end.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);


        View mRoot = inflater.inflate(R.layout.ds_draw_signature_fragment, container, false);

        // The enum value fills the title string's format argument through its toString, e.g.
        // SIGNATURE or INITIALS.
        titleTextView.setText(getString(R.string.draw_your_signature, mType));

        //----------------------------------Setup Buttons------------------------------------------

        //Ok button - called when the ok button in dialog is pressed
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The result of generateSignatureBitmap is passed on as is, so the activity can
                // receive null when there is no bitmap or the crop fails.
                signingActivity.finishedDrawingSignature(generateSignatureBitmap(), mType);
                // Dismiss only when a dialog is actually showing.
                if (DrawSignatureFragment.this.getDialog() != null) {
                    DrawSignatureFragment.this.dismiss();
                }
            }
        });
        // Adopt stays disabled until the view reports a change or a saved drawing is restored.
        okButton.setEnabled(false);

        //Close Button - called when cancel button in dialog is pressed
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                DrawSignatureFragment.this.dismiss();
                signingActivity.adoptCanceled();
            }
        });


        mSignature = (ISignatureView) mRoot.findViewById(R.id.draw_signature_view);
        // Listen for changes to the signature image.
        mSignature.addChangeListener(this);

        TextView adoptDisclosure = (TextView) mRoot.findViewById(R.id.adopt_signature_disclosure);
        adoptDisclosure.setText(getString(R.string.adopt_signature_disclosure, mType));

        Button clearButton = (Button) mRoot.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing puts adopt back into the disabled state until the next drawn change.
                mSignature.clear();
                okButton.setEnabled(false);
            }
        });

        final Button redButton = (Button) mRoot.findViewById(R.id.red_button);
        final Button blueButton = (Button) mRoot.findViewById(R.id.blue_button);
        final Button blackButton = (Button) mRoot.findViewById(R.id.black_button);

        // Returning true on ACTION_DOWN keeps the gesture so ACTION_UP arrives; the colour and
        // pressed states change only on release, and exactly one of the three buttons is left
        // pressed, showing the current pen.
        redButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the press so the release is delivered
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSignature.setColor(Color.RED);
                    redButton.setPressed(true);
                    blackButton.setPressed(false);
                    blueButton.setPressed(false);
                } else {
                    return false;
                }
                return true;
            }
        });

        // Same release-driven pattern as the red button, selecting blue.
        blueButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the press so the release is delivered
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSignature.setColor(Color.BLUE);
                    blueButton.setPressed(true);
                    redButton.setPressed(false);
                    blackButton.setPressed(false);
                } else {
                    return false;
                }
                return true;
            }
        });

        // Same release-driven pattern as the red button, selecting black.
        blackButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // consume the press so the release is delivered
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSignature.setColor(Color.BLACK);
                    blackButton.setPressed(true);
                    redButton.setPressed(false);
                    blueButton.setPressed(false);
                } else {
                    return false;
                }
                return true;
            }
        });

        // Black is shown as selected when nothing is restored; the view's colour itself is not set
        // here.
        blackButton.setPressed(true);

        // A bitmap is present only when onSaveInstanceState found a non-empty drawing, so a blank
        // dialog keeps its defaults.
        if (savedInstanceState != null && savedInstanceState.get(STATE_BITMAP) != null) {
            Bitmap bmp = (Bitmap) savedInstanceState.get(STATE_BITMAP);
            mSignature.setBitmap(bmp);

            float[] tlPoints = savedInstanceState.getFloatArray(STATE_CROP_TOP_LEFT);
            float[] brPoints = savedInstanceState.getFloatArray(STATE_CROP_BOT_RIGHT);
            // Each saved array holds the corner as [x, y].
            mSignature.setCropTopLeft(new Point(tlPoints[0], tlPoints[1]));
            mSignature.setCropBotRight(new Point(brPoints[0], brPoints[1]));

            // A restored drawing counts as a change, so adopt is enabled at once.
            okButton.setEnabled(true);

            final int penColor = savedInstanceState.getInt(STATE_COLOR);

            // The default black selection is cleared before the saved colour's button is pressed.
            blackButton.setPressed(false);

            switch (penColor) {
                case Color.RED:
                    mSignature.setColor(Color.RED);
                    redButton.setPressed(true);
                    break;
                case Color.BLUE:
                    mSignature.setColor(Color.BLUE);
                    blueButton.setPressed(true);
                    break;
                case Color.BLACK:
                    mSignature.setColor(Color.BLACK);
                    blackButton.setPressed(true);
                    break;
            }
        }

        // The signature layout lives inside the parent frame, and the frame is what the fragment
        // shows.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Nothing is written for an empty drawing, so a restore after it starts blank.
        if (!mSignature.isEmpty()) {
            out.putParcelable(STATE_BITMAP, mSignature.getBitmap());
            Point tlPoint = mSignature.getCropTopLeft();
            Point brPoint = mSignature.getCropBotRight();
            // The crop corners are written only when both exist.
            if (tlPoint != null && brPoint != null) {
                out.putFloatArray(STATE_CROP_TOP_LEFT, new float[]{tlPoint.getX(), tlPoint.getY()});
                out.putFloatArray(STATE_CROP_BOT_RIGHT, new float[]{brPoint.getX(), brPoint.getY()});
            }
            out.putInt(STATE_COLOR, mSignature.getColor());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs here, once the dialog window exists.
        setDialogDimensions();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogDimensions();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any change event enables adopt, whatever the drawing now contains.
        okButton.setEnabled(true);
    }

    /**
     * Uses the dimension resources unless a side plus a 20 pixel margin exceeds the display, then
     * fills that side; e.g. width 600 on a 560 pixel display gives 620 > 560 and MATCH_PARENT,
     * while on an 800 pixel display it stays 600.
     */
    private void setDialogDimensions() {
        int mWidth = this.getResources().getDimensionPixelSize(R.dimen.draw_signature_dialog_width);
        int mHeight = this.getResources().getDimensionPixelSize(R.dimen.draw_signature_dialog_height);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = wm.getDefaultDisplay().getWidth();
        int displayHeight = wm.getDefaultDisplay().getHeight();

        //Check if we need to resize width of dialog
        if (mWidth + 20 > displayWidth) {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        //Check if we need to resize height of dialog
        if (mHeight + 20 > displayHeight) {
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // reset signatureDialog with the new dimensions.
        if (this.getDialog() != null) {
            // Without a dialog there is no window to size, so nothing changes.
            this.getDialog().getWindow().setLayout(mWidth, mHeight);
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the fragment hands orientation back to the sensor.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onDestroy();
    }

    /**
     * Crops the bitmap before it is added to webview, everything outside the box drawn is cropped out.
     *
     * @return Bitmap
     */
    public Bitmap generateSignatureBitmap() {
        // The crop box corners are rounded separately and subtracted; e.g. top left (10.4, 20.6)
        // and bottom right (110.5, 70.2) give x 10, y 21, width 111 - 10 = 101 and height 70 - 21
        // = 49.
        Bitmap b = mSignature.getBitmap();

        if (b != null) {
            try {
                b = Bitmap.createBitmap(b,
                        Math.round(mSignature.getCropTopLeft().getX()),
                        Math.round(mSignature.getCropTopLeft().getY()),
                        Math.round(mSignature.getCropBotRight().getX())
                                - Math.round(mSignature.getCropTopLeft().getX()),
                        Math.round(mSignature.getCropBotRight().getY())
                                - Math.round(mSignature.getCropTopLeft().getY()));
            } catch (Exception e) {
                // Any exception, such as a box reaching past the bitmap or a zero width, makes the
                // result null.
                e.printStackTrace();
                b = null;
            }
        }
        return b;
    }
}
