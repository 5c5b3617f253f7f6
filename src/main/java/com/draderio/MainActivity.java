/*
 * Runs the signed-in user's main screen: a left menu and a tabs container that slides right, and
 * shrinks, to reveal the menu. Static fields hold the container views, the fragment manager and
 * the expanded flag, so fragments elsewhere can call switchMainMenu and hideMainMenu; onCreate
 * must set these first. Showing the menu adds a TransparentFragment into the container and hiding
 * removes it again. onCreate also registers a location listener that keeps the static location
 * current until onDestroy removes it, and starts push registration when no id is stored. When no
 * user is signed in, the activity hands over to SignInActivity and finishes.
 */
package com.draderio;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.draderio.core.UserData;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.BaseFragment;
import com.draderio.fragments.LeftMainMenuFragment;
import com.draderio.fragments.TabsFragment;
import com.draderio.fragments.TransparentFragment;
import com.draderio.helper.GCMHelper;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.LogUtils;

public class MainActivity extends BaseActivity {

    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * Set in onCreate only when a user is signed in. showMainMenu, hideMainMenu and onBackPressed
     * use it without a null check, so they assume onCreate reached that branch.
     */
    private static FragmentManager fm;
    /**
     * Both are looked up in onCreate. tabsFragment is the container that moves and scales; nav_bar
     * is the menu revealed beside it.
     */
    public static View tabsFragment, nav_bar;

    /**
     * True from showMainMenu until hideMainMenu. hideMainMenu does nothing while it is false, so a
     * repeated hide has no effect.
     */
    private static boolean isExpanded = false;
    /**
     * Duration in milliseconds of both the show and the hide animation sets.
     */
    private static int FLY_NAVIGATION_ANIMATION_LENGTH = 250;

    private static LocationManager locationManager = null;
    private static String provider = null;
    /**
     * 1000 * 60 ms, so at least one minute between location updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Replaced by each update and by updateLocationProvider. It is null until some provider has a
     * fix.
     */
    public static Location location;
    public static int touchX, touchY;
    /**
     * Kept in a field so that onDestroy can unregister it.
     */
    private LocationListener locationListener = null;

    /**
     * Hides the keyboard, shows the menu and sets isExpanded. When a visible map view is inside
     * the container and Helper.checkVersionCode(KITKAT) returns false, it changes the real margin
     * and scale at once. Otherwise it runs a view animation with fill-after, which changes only
     * where the container is drawn, not its layout position.
     */
    private static void showMainMenu() {
        Helper.hideKeyboard(ProfileEntity.getContext(), tabsFragment);

        View mapView;

        mapView = tabsFragment.findViewById(R.id.map_view);

        isExpanded = true;
        nav_bar.setVisibility(LinearLayout.VISIBLE);

        if ((mapView != null) && (mapView.isShown()) && (!Helper.checkVersionCode(Build.VERSION_CODES.KITKAT))) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsFragment.getLayoutParams();
            // The container is as wide as the display (see onResume), and setScaleX pivots on its
            // centre, so scaling to 0.8 pulls the left edge in by 10% of the width. Subtracting
            // that 10% keeps the visible edge at the bar width. For example, a 200 px bar on a
            // 1080 px display gives a margin of 200 - 108 = 92 px, and the visible edge lands at
            // 92 + 108 = 200 px.
            lp.leftMargin = tabsFragment.getResources().getDimensionPixelSize(R.dimen.navigation_bar_width) - (int) (0.1f
                    * ((FragmentActivity) ProfileEntity.getContext()).getWindowManager().getDefaultDisplay().getWidth());

            tabsFragment.setLayoutParams(lp);

            tabsFragment.setScaleX(0.8f);
            tabsFragment.setScaleY(0.8f);

            tabsFragment.requestLayout();
        } else {
            AnimationSet animSet = new AnimationSet(true);
            animSet.setFillAfter(true); // keep the result of an animation
            animSet.setDuration(FLY_NAVIGATION_ANIMATION_LENGTH);

            // The pivot is the left edge (x 0.0) and the vertical middle (y 0.5). The left edge
            // stays where the translate puts it, one bar width to the right, while the height
            // shrinks evenly.
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

            animSet.addAnimation(scale);

            TranslateAnimation translate = new TranslateAnimation(0, tabsFragment.getResources().getDimensionPixelSize(R.dimen.navigation_bar_width), 0, 0);
            animSet.addAnimation(translate);

            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs once the slide has finished. The container's elevation is set only when
                    // the LOLLIPOP version check passes.
                    nav_bar.bringToFront();

                    if (Helper.checkVersionCode(Build.VERSION_CODES.LOLLIPOP)) {
                        tabsFragment.setElevation(100.0f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            tabsFragment.startAnimation(animSet);
            // Alpha is set directly, so it changes at once instead of over the animation.
            tabsFragment.setAlpha(0.9f);
        }

        // hideMainMenu finds this fragment by the same tag and removes it.
        fm.beginTransaction().add(R.id.tabs_fragment, new TransparentFragment(), TransparentFragment.TAG).commit();
    }

    /**
     * Undoes showMainMenu, choosing between the same two branches by the same test, and only while
     * isExpanded is true. In the animated branch the container's parent is brought to the front
     * first, and the menu is set to GONE only when the slide ends. In the layout branch the
     * margin, scale and menu visibility are reset at once.
     */
    public static void hideMainMenu() {
        if (isExpanded) {
            View mapView;

            mapView = tabsFragment.findViewById(R.id.map_view);



            if ((mapView != null) && (mapView.isShown()) && (!Helper.checkVersionCode(Build.VERSION_CODES.KITKAT))) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsFragment.getLayoutParams();
                lp.leftMargin = 0;

                tabsFragment.setLayoutParams(lp);

                tabsFragment.setScaleX(1.0f);
                tabsFragment.setScaleY(1.0f);

                nav_bar.setVisibility(LinearLayout.GONE);
            } else {
                ((View) tabsFragment.getParent()).bringToFront();

                AnimationSet animSet = new AnimationSet(true);
                animSet.setFillAfter(true); // keep the result of an animation
                animSet.setDuration(FLY_NAVIGATION_ANIMATION_LENGTH);

                ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animSet.addAnimation(scale);

                TranslateAnimation translate = new TranslateAnimation(tabsFragment.getResources().getDimensionPixelSize(R.dimen.navigation_bar_width), 0, 0, 0);
                animSet.addAnimation(translate);

                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        nav_bar.setVisibility(LinearLayout.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                tabsFragment.startAnimation(animSet);
                tabsFragment.setAlpha(1.0f);
            }

            // The fragment is looked up by the tag used in showMainMenu, and the removal is
            // skipped when it is not found.
            TransparentFragment transparentFragment = (TransparentFragment) fm.findFragmentByTag(TransparentFragment.TAG);

            if (transparentFragment != null) {
                fm.beginTransaction().remove(transparentFragment).commit();
            }

            isExpanded = false;
        }
    }

    /**
     * Shows or hides the menu depending on isExpanded.
     */
    public static void switchMainMenu() {
        if (!isExpanded) {
            // Появляется слева
            showMainMenu();
        } else {
            // Исчезает влево
            hideMainMenu();
        }
    }



    /**
     * A back control shown by TabsFragment is handled first. Otherwise the default back handling
     * runs only when the fragment back stack is not empty; with an empty stack the press is
     * ignored and the activity stays open.
     */
    public void onBackPressed(){
        if(TabsFragment.isBackShown()){
            TabsFragment.callOnClickBack();
        } else if (fm.getBackStackEntryCount() > 0){
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A shared attachment left in UserData by OpenFileActivity is offered for saving once a
        // user is signed in. If the attachment is not empty but has no file, an error dialog
        // appears instead.
        if (!UserData.attachment.isEmpty() && UserData.getInstance().getUser() != null) {
            if (UserData.attachment.file != null) {
                Fragment fragment = CopyDocumentFragment.newInstance(getBaseContext(), UserData.attachment.file, UserData.attachment.name, CopyDocumentFragment.SAVE);

                // The fragment is added without a container and placed on the back stack. That
                // makes the back-stack count non-zero, so onBackPressed passes a back press to the
                // default handler, which pops it.
                getSupportFragmentManager().beginTransaction().add(fragment, CopyDocumentFragment.TAG).addToBackStack(TAG).commit();
            } else {
                DialogUtils.create(this, R.string.empty, R.string.error_no_file_content).show();
            }
        }

        if (tabsFragment != null) {
            // Resets the container to the full display width and height, which the margin
            // calculation in showMainMenu depends on.
            tabsFragment.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * When no user is signed in, it opens SignInActivity and finishes this activity. If the intent
     * carries OpenFileActivity's send action, it sets SignInActivity.sendIntentLogin first. For a
     * signed-in user it does nothing.
     */
    private void checkFileOpenInDraderio(Intent intent) {
        boolean sendIntentClick = OpenFileActivity.DRADERIO_ACTION_SEND.equals(intent.getAction());
        if (UserData.getInstance().getUser() == null) {
            if (sendIntentClick) {
                SignInActivity.sendIntentLogin = true;
            }

            final Intent signInIntent = new Intent (this, SignInActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing SignInActivity in the task and clears
            // the activities above it, instead of stacking a new one.
            signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(signInIntent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent delivered to the running activity gets the same session check as the
        // launch intent.
        checkFileOpenInDraderio(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);


        // showMainMenu later reads this context to hide the keyboard and to get the window width.
        ProfileEntity.setContext(this);

        LogUtils.debug(TAG, "On Create");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // HEIGHT gets the shorter side and WIDTH the longer, whatever the current orientation. For
        // example, 1080x1920 in portrait gives HEIGHT 1080 and WIDTH 1920.
        Helper.HEIGHT = height > width ? width : height;
        Helper.WIDTH = height > width ? height : width;

        Helper.BACK_TEXT = getResources().getString(R.string.back_empty);

        Helper.lockOrientation(this);

        // If no user is signed in, this call finishes the activity and the layout block below is
        // skipped. The location and push setup after that block still run.
        checkFileOpenInDraderio(getIntent());


        if (UserData.getInstance().getUser() != null) {
            // Fragments reach the manager through BaseFragment. The layout, the views and both
            // fragments are set up only for a signed-in user.
            BaseFragment.fragmentManager = getSupportFragmentManager();

            setContentView(R.layout.main);

            tabsFragment = findViewById(R.id.tabs_fragment);
            nav_bar = findViewById(R.id.left_main_menu_fragment) ;

            fm = getSupportFragmentManager();

            fm.beginTransaction().replace(R.id.left_main_menu_fragment, new LeftMainMenuFragment(), LeftMainMenuFragment.TAG).commit();

            Fragment fragment = new TabsFragment();

            fm.beginTransaction().replace(R.id.tabs_fragment, fragment, TabsFragment.TAG).commit();

            // With co-branding on, the user's background colour replaces the main layout's
            // default.
            if (UserData.getInstance().getUser().isCoBrandingEnabled()) {
                findViewById(R.id.main_layout).setBackgroundColor(UserData.getInstance().getUser().getCoBrandingBackgroundColor());
            }
        }


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // With enabledOnly set to false, the chosen provider may be one that is currently
        // disabled. updateLocationProvider later chooses among enabled providers only.
        provider = locationManager.getBestProvider(new Criteria(), false);
        // The listener is assigned to the field inside the call so that onDestroy can remove it.
        locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                location = loc;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {
                // Changing any provider's state picks the best enabled provider again and
                // refreshes location from it. The update registration made above stays as it is.
                updateLocationProvider();
            }

            @Override
            public void onProviderDisabled(String provider) {
                updateLocationProvider();
            }
        });

        // Fills location before the first update arrives; the result can be null.
        location = locationManager.getLastKnownLocation(provider);

        String regid = GCMHelper.getRegistrationId(getApplicationContext());

        // An empty registration id means none is stored, so registration starts in the background.
        if (regid.length() == 0) {
            GCMHelper.registerBackground(getApplicationContext());
        }

    }

    /**
     * With enabledOnly set to true, getBestProvider returns null when every provider is off, and
     * location is then set to null.
     */
    private void updateLocationProvider() {
        provider = locationManager.getBestProvider(new Criteria(), true);

        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        } else {
            location = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is removed and the field cleared, so the removal happens only once. After
        // that, the UserData user is set to null.
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }

        UserData.getInstance().setUser(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the width changes, keeping the container as wide as the display after a rotation.
        // The broadcast is sent only when the container exists.
        if (tabsFragment != null) {
            ViewGroup.LayoutParams layoutParams = tabsFragment.getLayoutParams();
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            tabsFragment.setLayoutParams(layoutParams);

            sendBroadcast(new Intent("com.draderio.ORIENTATION_CHANGE_POP_UP"));
        }
    }
}
