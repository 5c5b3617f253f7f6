package com.draderio.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.widget.TakePictureLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Use this class to control a {@link TakePictureLayout}
 */
public class TakePictureLayoutController {
    /**
     * Null if the passed view has no R.id.take_picture_layout. Every later call would then throw.
     */
    private final TakePictureLayout layout;

    /**
     * The defaults do nothing, so a tap before any listener is set is ignored instead of failing.
     */
    private OnTakePictureRequestedListener onTakePictureRequestedListener =
            new OnTakePictureRequestedListener() {
        @Override
        public void onTakePictureRequested() { }
    };

    private OnExistingPictureRequestedListener onExistingPictureRequestedListener =
            new OnExistingPictureRequestedListener() {
        @Override
        public void onExistingPictureRequested() { }
    };

    private boolean verticalPhotoOrientation;

    /**
     * Creates a {@link TakePictureLayoutController} from a view which contains a
     * {@link TakePictureLayout} view with the id {@link R.id#take_picture_layout}.
     * @param layout a view which contains a {@link TakePictureLayout} view with the id
     *               {@link R.id#take_picture_layout}
     */
    public TakePictureLayoutController(View layout, boolean verticalPhotoOrientation) {
        this.layout = (TakePictureLayout) layout.findViewById(R.id.take_picture_layout);
        this.verticalPhotoOrientation = verticalPhotoOrientation;
    }

    /**
     * Creates a {@link TakePictureLayoutController} from a view which contains a
     * {@link TakePictureLayout} view with the id {@link R.id#take_picture_layout} and
     * setting the description.
     * @param layout a view which contains a {@link TakePictureLayout} view with the id
     *               {@link R.id#take_picture_layout}
     * @param descr the description of the picture
     */
    public TakePictureLayoutController(View layout, String descr, boolean verticalPhotoOrientation) {
        // Runs after the lookup, so the found layout must contain R.id.description.
        this(layout, verticalPhotoOrientation);
        setDescription(descr);
    }

    /**
     * Sets an {@link OnTakePictureRequestedListener} to be called when the user requests to take a
     * new picture using the camera.
     * @param onTakePictureRequestedListener the new listener
     */
    public void setOnTakePictureRequestedListener(OnTakePictureRequestedListener onTakePictureRequestedListener) {
        this.onTakePictureRequestedListener = onTakePictureRequestedListener;
    }

    /**
     * Sets an {@link OnExistingPictureRequestedListener} to be called when the user requests to
     * choose an existing picture.
     * @param onExistingPictureRequestedListener the new listener
     */
    public void setOnExistingPictureRequestedListener(OnExistingPictureRequestedListener onExistingPictureRequestedListener) {
        this.onExistingPictureRequestedListener = onExistingPictureRequestedListener;
    }

    /**
     * Gets the {@link #layout} after setting an {@link View.OnClickListener} which will trigger the
     * {@link #onTakePictureRequestedListener} and one which will trigger
     * {@link #onExistingPictureRequestedListener}
     * @return the {@link #layout} which can be added directly to its parent view
     */
    public TakePictureLayout getLayout() {
        // Vertical means dp114 wide by dp144 tall, and horizontal swaps the two. The new params
        // carry only width and height, so any RelativeLayout rules given to the picture in XML are
        // not kept.
        if (verticalPhotoOrientation) {
            layout.findViewById(R.id.picture).setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            layout.getResources().getDimensionPixelSize(R.dimen.dp114),
                            layout.getResources().getDimensionPixelSize(R.dimen.dp144)));
        } else {
            layout.findViewById(R.id.picture).setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            layout.getResources().getDimensionPixelSize(R.dimen.dp144),
                            layout.getResources().getDimensionPixelSize(R.dimen.dp114)));
        }

        // The click handlers read the listener fields when tapped, so a listener set after
        // getLayout still takes effect. Calling getLayout again re-applies the size and replaces
        // these handlers.
        layout.findViewById(R.id.take_new_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTakePictureRequestedListener.onTakePictureRequested();
                    }
                });
        layout.findViewById(R.id.choose_existing_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExistingPictureRequestedListener.onExistingPictureRequested();
                    }
                });
        return layout;
    }

    /**
     * Loads the given image and shows it in the layout's {@link R.id#picture} element
     * @param pictureUri the URL of the picture to load
     * @param options the {@link DisplayImageOptions} to use for loading the picture
     * @param loadingIndicator the loading indicator to be shown while the picture is loaded
     */
    public void setPicture(String pictureUri, DisplayImageOptions options,
                                ProgressBar loadingIndicator) {
        ImageLoaderHelper.displayImage(options, pictureUri,
                (ImageView) layout.findViewById(R.id.picture), loadingIndicator);
    }

    /**
     * Loads the given image and shows it in the layout's {@link R.id#picture} element using the
     * default {@link ImageLoaderHelper#defaultImageOptions}
     * @param pictureUri the URL of the picture to load
     */
    public void setPicture(String pictureUri) {
        // Uses the layout's own R.id.picture_loading bar as the loading indicator.
        setPicture(pictureUri, ImageLoaderHelper.defaultImageOptions,
                 (ProgressBar) layout.findViewById(R.id.picture_loading));
    }

    /**
     * Loads the given image and shows it in the layout's {@link R.id#picture} element using the
     * given {@link DisplayImageOptions}
     * @param pictureUri the URL of the picture to load
     * @param options the {@link DisplayImageOptions} to use for loading the picture
     */
    public void setPicture(String pictureUri, DisplayImageOptions options) {
        setPicture(pictureUri, options,
                (ProgressBar) layout.findViewById(R.id.picture_loading));
    }

    /**
     * Shows the given {@link Drawable} in the layout's {@link R.id#picture} element without
     * stopping to show the loading indicator
     * @param picture the {@link Drawable} to show
     */
    public void setPicture(Drawable picture) {
        ((ImageView) layout.findViewById(R.id.picture)).setImageDrawable(picture);
    }

    /**
     * Sets the given text as the description of the picture in the layout's
     * {@link R.id#description} element
     * @param description the description of the picture
     */
    public void setDescription(String description) {
        ((TextView) layout.findViewById(R.id.description)).setText(description);
    }

    /**
     * Interface to be implemented for {@link TakePictureLayoutController} to allow for an
     * {@link View.OnClickListener} to be set internally which will trigger this listener when the layout
     * is requesting to take a picture using the camera.
     */
    public interface OnTakePictureRequestedListener {
        void onTakePictureRequested();
    }

    /**
     * Interface to be implemented for {@link TakePictureLayoutController} to allow for an
     * {@link View.OnClickListener} to be set internally which will trigger this listener when the layout
     * is requesting to choose an existing picture.
     */
    public interface OnExistingPictureRequestedListener {
        void onExistingPictureRequested();
    }
}
