/*
 * Runs the app's main screen, swapping either a home feed or one sport's article list into a
 * single container as items in a right-side navigation drawer are tapped. For football, a
 * news/live score tab pair and action-bar popups switch the container to live score views, pick
 * the live score time frame, or change the article order. The shown sport, the highlighted drawer
 * item and four time-frame fields are the shared state: showSportId, selectNavigationItem and
 * showLiveScoreFragment read them to choose the fragment and action-bar controls, and
 * onSaveInstanceState and onCreate carry them across recreation. The drawer also handles login and
 * logout, avatar picking through an image-picker result, and a push-notification switch kept in
 * preferences. Fragments call back into onArticleSelected, onArticlesLoadStart and
 * onArticlesLoaded to open articles and drive the progress bar and ordering icon.
 */
package com.selmerex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gemius.sdk.adocean.BillboardAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selmerex.android.R;
import com.selmerex.android.async.AvatarAsyncTask;
import com.selmerex.android.controller.ContentManager;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.controller.PreferencesManager;
import com.selmerex.android.internal.model.Article;
import com.selmerex.android.internal.model.Match;
import com.selmerex.android.internal.model.User;
import com.selmerex.android.ui.fragment.HomeFragment;
import com.selmerex.android.ui.fragment.LiveScoreCommentsFragment;
import com.selmerex.android.ui.fragment.LiveScoreFormationFragment;
import com.selmerex.android.ui.fragment.LiveScoreFragment;
import com.selmerex.android.ui.fragment.LiveScoreNavigationFragment;
import com.selmerex.android.ui.fragment.LiveScoreOverviewFragment;
import com.selmerex.android.ui.fragment.LiveScoreTimeDialog;
import com.selmerex.android.ui.fragment.LoginFragment;
import com.selmerex.android.ui.fragment.SportFragment;
import com.selmerex.android.util.BitmapLoader;
import com.selmerex.android.util.GCMUtil;
import com.selmerex.android.util.Logger;
import com.selmerex.android.util.Utils;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Also serves as the time-frame dialog's listener, and overrides loginFragmentDismissed so the
 * drawer's login area is refreshed when the login dialog closes.
 */
public class HomeActivity extends LoginFragmentHolderActivity implements LiveScoreTimeDialog.LiveScoreTimeFrameListener {

    /**
     * Read from the launching intent for the first sport to show and also used as a saved-state
     * key; the other EXTRA_ keys below appear in this class only in onSaveInstanceState and
     * onCreate's restore.
     */
    public static final String EXTRA_SPORT_ID = "ExtraSportId";
    public static final String EXTRA_SPORT_NAV_ITEM_ID = "ExtraNavigationItemId";
    public static final String EXTRA_TIME_FROM = "ExtraTimeFrom";
    public static final String EXTRA_TIME_TO = "ExtraTimeTo";
    public static final String EXTRA_LIVE = "ExtraLive";
    public static final String EXTRA_FRAME_INDEX = "ExtraFrameIndex";
    /**
     * Intent extra carrying a Play Services result code; onCreate treats a missing extra, read as
     * -1, as nothing to report.
     */
    public static final String GCM_REGISTRATION_RESULT_CODE = "GCMRegistrationResultCode";
    /**
     * Request code that lets onActivityResult tell the avatar image-picker result apart from any
     * other result.
     */
    private static final int SELECT_PHOTO = 100;
    /**
     * Either ContentManager.ID_HOME or a sport id; showSportId sets it and it decides which
     * fragment fills home_container and which action-bar controls are visible.
     */
    private int mSportId;

    /**
     * View id of the highlighted drawer title, always written through selectNavigationItem, so it
     * is one of navigationTitleIds unless a caller passes another id.
     */
    private int mNavigationItemId;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mDrawerView;
    /**
     * Paired by index with navigationHighlighIds: title i and highlight line i belong to the same
     * drawer row, so both arrays must keep the same length and order.
     */
    private int[] navigationTitleIds = new int[] { R.id.item_title_0, R.id.item_title_1, R.id.item_title_2,
        R.id.item_title_3, R.id.item_title_4, R.id.item_title_5, R.id.item_title_6, R.id.item_title_7 };
    private int[] navigationHighlighIds = new int[] { R.id.item_highlight_line_0, R.id.item_highlight_line_1,
        R.id.item_highlight_line_2, R.id.item_highlight_line_3, R.id.item_highlight_line_4, R.id.item_highlight_line_5,
        R.id.item_highlight_line_6, R.id.item_highlight_line_7 };

    private HomeFragment mHomeFragment;
    /**
     * Stays set to the last sport fragment even after the home fragment replaces it, which is why
     * callers also check mSportId against ID_HOME before using it.
     */
    private SportFragment mCurrentSportFragment;

    /**
     * Opens the system image picker; the chosen image comes back in onActivityResult under
     * SELECT_PHOTO.
     */
    private View.OnClickListener mChangeUserAvatarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
        }
    };

    private final View.OnClickListener mTogglePushNotificationsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The switch has already flipped when onClick runs, so isChecked() is the new state
            // that is stored and acted on.
            SwitchCompat switchButton = (SwitchCompat) v;
            SharedPreferences prefs = PreferencesManager.getPreferences(getApplicationContext());
            prefs.edit().putBoolean("PushNotifications", switchButton.isChecked()).apply();
            if (switchButton.isChecked()) {
                Toast.makeText(getApplicationContext(), R.string.push_notifications_on, Toast.LENGTH_SHORT).show();
                // Turning notifications on stores the preference, then registers with GCM; turning
                // them off stores it and asks the backend to drop the device.
                GCMUtil.getInstance(getApplicationContext()).registerForGCM(true);
            } else {
                Toast.makeText(getApplicationContext(), R.string.push_notifications_off, Toast.LENGTH_SHORT).show();
                // ask the backend to unregister this device
                GCMUtil.getInstance(getApplicationContext()).sendUnregistrationRequestToBackend();

            }
        }
    };
    private Tracker mTracker;
    /**
     * Shows a popup under the action bar for choosing between newest and most-read article
     * ordering for the current sport list.
     */
    private View.OnClickListener newestPopularOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            View mCustomView = getSupportActionBar().getCustomView();
            final ImageView newestPopular = mCustomView.findViewById(R.id.imageViewNewestPopular);
            // Read once when the popup opens; both option handlers below compare against this
            // captured value, not a fresh read.
            final int currentArticleType = PreferencesManager.getPreferences(getApplicationContext()).getInt(
                "ArticlesType", ContentManager.DEFAULT_SPORT_ARTICLES_TYPE);
            final View layout = getLayoutInflater().inflate(R.layout.action_bar_dialog, null);
            // While the popup is open, the action-bar icon and the matching popup row use hover
            // images, and the labels swap between the highlight and normal colours.
            if (currentArticleType == ContentManager.ARTICLES_TYPE_THE_NEWEST) {
                newestPopular.setImageResource(R.drawable.najnovije_hover);
                ((ImageView) layout.findViewById(R.id.najnovije)).setImageResource(R.drawable.najnovije_hover);
                ((TextView) layout.findViewById(R.id.najnovije_label)).setTextColor(getResources().getColor(
                    R.color.mozzart_orange));
                ((TextView) layout.findViewById(R.id.najcitanije_label)).setTextColor(getResources().getColor(
                    R.color.mozzart_blue_white));
            } else {
                newestPopular.setImageResource(R.drawable.najcitanije_hover);
                ((ImageView) layout.findViewById(R.id.najcitanije)).setImageResource(R.drawable.najcitanije_hover);

                ((TextView) layout.findViewById(R.id.najnovije_label)).setTextColor(getResources().getColor(
                    R.color.mozzart_blue_white));
                ((TextView) layout.findViewById(R.id.najcitanije_label)).setTextColor(getResources().getColor(
                    R.color.mozzart_orange));
            }

            final PopupWindow popupWindow = new PopupWindow(HomeActivity.this);
            popupWindow.setContentView(layout);

            popupWindow.setWidth((int) getResources().getDimension(R.dimen.actionbar_dialog_width));
            popupWindow.setHeight((int) getResources().getDimension(R.dimen.actionbar_dialog_height));
            popupWindow.setFocusable(true);
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible display frame is the status bar height, so adding it to the
            // custom view's bottom places the popup, which uses window coordinates, just under the
            // action bar.
            int statusBarHeight = rectangle.top;
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Reads the stored type again at dismiss time rather than reusing
                    // currentArticleType, and restores the non-hover icon for whichever type is
                    // stored then.
                    int currentType = PreferencesManager.getPreferences(getApplicationContext()).getInt(
                        "ArticlesType", ContentManager.DEFAULT_SPORT_ARTICLES_TYPE);
                    if (currentType == ContentManager.ARTICLES_TYPE_THE_NEWEST) {
                        newestPopular.setImageResource(R.drawable.najnovije);
                    } else {
                        newestPopular.setImageResource(R.drawable.najcitanije);
                    }
                }
            });
            popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, newestPopular.getLeft(),
                mCustomView.getBottom() + statusBarHeight);

            layout.findViewById(R.id.container_najcitanije).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Choosing the type that is already active does nothing and leaves the popup
                    // open; on the home screen a new type only dismisses, since there is no sport
                    // list to reload.
                    if (currentArticleType != ContentManager.ARTICLES_TYPE_MOST_READ) {
                        if (mSportId != ContentManager.ID_HOME && mCurrentSportFragment != null) {
                            mCurrentSportFragment.changeSource(ContentManager.ARTICLES_TYPE_MOST_READ);
                        }
                        popupWindow.dismiss();
                    }
                }
            });

            layout.findViewById(R.id.container_najnovije).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (currentArticleType != ContentManager.ARTICLES_TYPE_THE_NEWEST) {
                        if (mSportId != ContentManager.ID_HOME && mCurrentSportFragment != null) {
                            mCurrentSportFragment.changeSource(ContentManager.ARTICLES_TYPE_THE_NEWEST);
                        }
                        popupWindow.dismiss();
                    }
                }
            });
        }
    };

    /**
     * Position in the live_score_time_frames array and in the time-frame list adapter;
     * LiveScoreTimeDialog.FRAME_LIVE is the live entry.
     */
    private int mTimeFrameIndex;

    /**
     * Bounds of the chosen time frame as produced by LiveScoreTimeDialog.calculateFrames;
     * resetTimeFrameToDefault sets both to 0 for the live frame.
     */
    private long mTimeFrom;

    private long mTimeTo;

    /**
     * Whether the chosen frame is the live one; passed with the bounds to the live score fragment.
     */
    private boolean isLive;

    /**
     * Shows a list popup under the time-frame label; picking a row updates the label, the stored
     * frame and the live score screen, then closes.
     */
    private View.OnClickListener livescoreTimeframeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            View mCustomView = getSupportActionBar().getCustomView();
            final TextView livescoreTimeframe = mCustomView
                .findViewById(R.id.textViewLiveScoreTimeFrame);
            View layout = getLayoutInflater().inflate(R.layout.action_bar_dialog_live_score, null);
            final ListView listView = layout.findViewById(R.id.livescore_timeframe_listview);

            final LiveScoreTimeFrameAdapter adapter = new LiveScoreTimeFrameAdapter(getApplicationContext(),
                R.layout.livescore_timeframe_item, R.id.livescore_timeframe_item_label, getResources()
                    .getStringArray(R.array.live_score_time_frames));
            listView.setAdapter(adapter);
            // Marks the current frame in the list so a reopened popup shows the previous choice.
            adapter.setSelectedPosition(mTimeFrameIndex);
            final PopupWindow popupWindow = new PopupWindow(HomeActivity.this);
            popupWindow.setContentView(layout);

            popupWindow.setWidth((int) getResources().getDimension(R.dimen.actionbar_dialog_width));
            popupWindow.setHeight((int) getResources().getDimension(R.dimen.actionbar_dialog_height_livescore));
            popupWindow.setFocusable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    livescoreTimeframe.setText(adapter.getItem(position));
                    adapter.setSelectedPosition(position);
                    mTimeFrameIndex = position;
                    // When calculateFrames returns null, the previous mTimeFrom and mTimeTo are
                    // kept and only the index and live flag change.
                    long[] frames = LiveScoreTimeDialog.calculateFrames(position);
                    boolean isLiveFrame = position == LiveScoreTimeDialog.FRAME_LIVE;
                    if (frames != null) {
                        mTimeFrom = frames[0];
                        mTimeTo = frames[1];
                    }
                    // Same path the time-frame dialog uses, so both entry points clear cached
                    // scores and refresh the live score screen.
                    onTimeFrameChanged(mTimeFrameIndex, mTimeFrom, mTimeTo, isLiveFrame);
                    popupWindow.dismiss();

                }
            });

            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;

            popupWindow.showAtLocation(layout, Gravity.NO_GRAVITY, livescoreTimeframe.getLeft(),
                mCustomView.getBottom() + statusBarHeight);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ui_home is inflated into the drawer layout's content frame first, because the action-bar
        // and drawer setup below look up views from both layouts.
        setContentView(R.layout.ui_navigation_drawer);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.ui_home, frameLayout, true);

        // Digests the signing certificates; the result is not used
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.selmerex.android",
                PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Order matters: setActionBar installs the custom view that the visibility helper and
        // later handlers read, and setNavigationDrawerLayout creates mDrawerToggle before
        // onPostCreate calls syncState.
        setActionBar();
        setNavigationDrawerLayout();
        setNewsLivescoreNavigation();

        // After recreation the sport, drawer item and time frame come back from the bundle; the
        // GCM extra and article id below are still read from the intent.
        if (savedInstanceState != null) {
            mSportId = savedInstanceState.getInt(EXTRA_SPORT_ID);
            mNavigationItemId = savedInstanceState.getInt(EXTRA_SPORT_NAV_ITEM_ID);
            mTimeFrom = savedInstanceState.getLong(EXTRA_TIME_FROM);
            mTimeTo = savedInstanceState.getLong(EXTRA_TIME_TO);
            isLive = savedInstanceState.getBoolean(EXTRA_LIVE);
            mTimeFrameIndex = savedInstanceState.getInt(EXTRA_FRAME_INDEX);
        } else {
            mSportId = getIntent().getIntExtra(EXTRA_SPORT_ID, 0);
            resetTimeFrameToDefault();
        }

        String articleId = getIntent().getStringExtra("ExtraArticleId");
        // The extra is removed once read so later reads of this intent in the same instance do not
        // show the dialog again; getErrorDialog may return null, hence the check.
        int resultCode = getIntent().getIntExtra(GCM_REGISTRATION_RESULT_CODE, -1);
        if (resultCode != -1) {
            getIntent().removeExtra(GCM_REGISTRATION_RESULT_CODE);
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, GCMUtil.PLAY_SERVICES_RESOLUTION_REQUEST);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
        // The fragment is swapped in before the drawer highlight is reapplied, and before any
        // article from a notification is opened on top.
        showSportId(mSportId);
        selectNavigationItem(mNavigationItemId);
        if (!TextUtils.isEmpty(articleId)) {
            // A notification's article is opened by its id alone, whether or not a list holds it.
            onArticleSelected(articleId, false, null);
        }

        mTracker = ((MozzartApp) getApplication()).getDefaultTracker();

        // Obtain the Billboard Ad object
        BillboardAd billbFromXml = (BillboardAd) findViewById(R.id.billboardAd1);

        // Set the desired placement id
        billbFromXml.setPlacementId(getString(R.string.adocean_placement_id_320x50));

        // Load the Ad
        billbFromXml.load();
    }

    @Override
    protected void onStop() {
        // Content offsets are reset whenever the activity is no longer visible, and the shown sport
        // list starts again with them.
        ContentManager.get(getApplicationContext()).resetOffsets();
        // The shown sport list reloads with the stored article type; the home screen is skipped,
        // and isAdded guards a sport fragment that is no longer attached.
        if (mSportId != ContentManager.ID_HOME && mCurrentSportFragment != null && mCurrentSportFragment.isAdded()) {
            mCurrentSportFragment.changeSource(PreferencesManager.getPreferences(getApplicationContext()).getInt(
                SportFragment.EXTRA_ARTICLES_TYPE, ContentManager.DEFAULT_SPORT_ARTICLES_TYPE));
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The article id is taken from the newly delivered intent, so a notification tap while
        // this activity is running still opens its article.
        String articleId = intent.getStringExtra("ExtraArticleId");
        if (!TextUtils.isEmpty(articleId)) {
            onArticleSelected(articleId, false, null);
        }
    }

    /**
     * Builds lowercase hex, two digits per byte, by adding 0x100 so every value has three hex
     * digits and then dropping the leading 1; an empty array gives an empty string.
     */
    public static String byteArrayToHexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Example: byte 0x0A gives 10 + 256 = 266, "10a", then "0a"; byte -1 masks to 255,
            // gives 511, "1ff", then "ff".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These six values are what onCreate restores; the sport fragment itself is found again by
        // its tag in showSportId.
        outState.putInt(EXTRA_SPORT_ID, mSportId);
        outState.putInt(EXTRA_SPORT_NAV_ITEM_ID, mNavigationItemId);
        outState.putBoolean(EXTRA_LIVE, isLive);
        outState.putLong(EXTRA_TIME_FROM, mTimeFrom);
        outState.putLong(EXTRA_TIME_TO, mTimeTo);
        outState.putInt(EXTRA_FRAME_INDEX, mTimeFrameIndex);
    }

    @Override
    public void onBackPressed() {
        // Only the home screen leaves the activity, clearing the app's cached live scores; any
        // other screen, live score views included, goes back to home with the first drawer row
        // highlighted.
        if (mSportId == ContentManager.ID_HOME) {
            super.onBackPressed();
            MozzartApp.get().clearLiveScores();
        } else {
            selectNavigationItem(R.id.item_title_0);
            showSportId(ContentManager.ID_HOME);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle in line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
        case SELECT_PHOTO:
            // Only a successful pick with a decodable bitmap starts the avatar task; a failed
            // decode is dropped silently.
            if (resultCode == RESULT_OK) {
                Uri selectedImage = imageReturnedIntent.getData();
                Bitmap bm = Utils.getBitmapFromUri(getApplicationContext(), selectedImage);
                if (bm != null) {
                    // The task holds the activity only weakly, so a running upload does not keep a
                    // finished activity from being collected.
                    new AvatarAsyncTask(new WeakReference<>(this), bm).execute();
                }
            }
        }
    }

    private void setNavigationDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = findViewById(R.id.right_drawer);
        // A click listener makes the drawer panel clickable, so taps on its empty space are
        // consumed instead of reaching the content behind it.
        mDrawerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.login_item).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The same row logs in or out depending on whether a user is stored; after logout
                // checkLogin resets the drawer header and label.
                User user = LoginManager.instance(getApplicationContext()).getUser();
                if (user == null) {

                    // Reuses a login dialog already registered under its tag rather than creating
                    // a second one.
                    LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(
                        LoginFragment.TAG);
                    if (loginFragment == null) {
                        loginFragment = new LoginFragment();
                    }
                    loginFragment.show(getSupportFragmentManager(), LoginFragment.TAG);
                } else {
                    LoginManager.instance(getApplicationContext()).logout();
                    checkLogin();
                    Toast.makeText(getApplicationContext(), getString(R.string.login_user_logged_out),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkLogin();

        findViewById(R.id.user_info_change_img).setOnClickListener(mChangeUserAvatarOnClickListener);

        for (int i = 0; i < navigationTitleIds.length; i++) {
            findViewById(navigationTitleIds[i]).setOnClickListener(new OnNavigationItemClickListener());
        }

        selectNavigationItem(R.id.item_title_0);

        // The drawer opens from the right; the callbacks only swap the toggle icon between normal
        // and hover, and opening also refreshes the login area.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                ImageView toggleButton = getSupportActionBar().getCustomView()
                    .findViewById(R.id.toggle_drawer_button);

                if (toggleButton != null) {
                    toggleButton.setImageResource(R.drawable.menu);
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ImageView toggleButton = getSupportActionBar().getCustomView()
                    .findViewById(R.id.toggle_drawer_button);

                if (toggleButton != null) {
                    toggleButton.setImageResource(R.drawable.menu_hover);
                }

                checkLogin();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        SwitchCompat switchButton = (SwitchCompat) findViewById(R.id.notification_switch);
        switchButton.setOnClickListener(mTogglePushNotificationsOnClickListener);
        // setChecked does not fire the click listener, so setting the stored state here does not
        // register or unregister the device.
        switchButton.setChecked(PreferencesManager.getPreferences(getApplicationContext()).getBoolean(
            "PushNotifications", false));
    }

    /**
     * Colours the chosen title first, then walks all eight rows: the matching row shows its
     * highlight line, the others are reset to the normal colour and hide theirs.
     */
    private void selectNavigationItem(int titleId) {
        mNavigationItemId = titleId;
        ((TextView) findViewById(titleId)).setTextColor(getResources().getColor(R.color.mozzart_orange));

        for (int i = 0; i < this.navigationTitleIds.length; i++) {
            if (navigationTitleIds[i] == titleId) {
                findViewById(navigationHighlighIds[i]).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(navigationTitleIds[i]))
                    .setTextColor(getResources().getColor(R.color.mozzart_blue_white));
                findViewById(navigationHighlighIds[i]).setVisibility(View.GONE);
            }
        }
    }

    private void setActionBar() {
        View mCustomView = getLayoutInflater().inflate(R.layout.action_bar_new, null);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is the toolbar, whose content insets are zeroed so the custom
        // layout spans the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mCustomView.findViewById(R.id.toggle_drawer_button_container).setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
            });

        mCustomView.findViewById(R.id.newest_popular_container).setOnClickListener(newestPopularOnClickListener);
        TextView liveScoreTimeframeLabel = mCustomView
            .findViewById(R.id.textViewLiveScoreTimeFrame);
        liveScoreTimeframeLabel.setOnClickListener(livescoreTimeframeOnClickListener);
        // The label starts on the first time-frame entry; it is rewritten only when a frame is
        // picked from the popup.
        liveScoreTimeframeLabel
            .setText(getResources().getStringArray(R.array.live_score_time_frames)[0]);

        // Runs while mSportId still holds its default, before onCreate sets the real sport;
        // showSportId reapplies the visibility later.
        setActionBarMenuAndLiveScoreNavigationVisibility(mSportId, false);
    }

    /**
     * For football without live scores, the news/live score tabs and ordering control show and the
     * time-frame label hides; for football live scores, ordering hides and the time-frame label
     * shows; for home, ordering hides.
     */
    private void setActionBarMenuAndLiveScoreNavigationVisibility(int sportId, boolean livescore) {
        findViewById(R.id.news_livescore).setVisibility(sportId == ContentManager.SPORT_ID_FOOTBALL ? View.VISIBLE : View.GONE);

        getSupportActionBar().getCustomView().findViewById(R.id.newest_popular_container)
            .setVisibility((livescore || sportId == ContentManager.ID_HOME) ? View.GONE : View.VISIBLE);

        getSupportActionBar().getCustomView().findViewById(R.id.textViewLiveScoreTimeFrame)
            .setVisibility((sportId != ContentManager.SPORT_ID_FOOTBALL || !livescore) ? View.GONE : View.VISIBLE);

    }

    private void setNewsLivescoreNavigation() {
        findViewById(R.id.news_highlight_line).setVisibility(View.VISIBLE);
        findViewById(R.id.livescore_highlight_line).setVisibility(View.GONE);
        findViewById(R.id.news).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returning to news re-shows the current sport through showSportId, which replaces
                // any live score fragment in the container.
                showSportId(mSportId);
                selectNews();
            }
        });

        findViewById(R.id.livescore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectLiveScore();
            }
        });
    }

    /**
     * Only updates the tab highlight and colours; callers choose the fragment separately.
     */
    private void selectNews() {
        findViewById(R.id.news_highlight_line).setVisibility(View.VISIBLE);
        findViewById(R.id.livescore_highlight_line).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.news)).setTextColor(getResources().getColor(R.color.mozzart_orange));
        ((TextView) findViewById(R.id.livescore)).setTextColor(getResources().getColor(R.color.mozzart_blue_white));
    }

    private void selectLiveScore() {
        // The live score fragment is shown before the tabs are recoloured; the action-bar
        // visibility is set inside showLiveScoreFragment.
        showLiveScoreFragment("LiveScoreFragment", null);

        findViewById(R.id.news_highlight_line).setVisibility(View.GONE);
        findViewById(R.id.livescore_highlight_line).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.news)).setTextColor(getResources().getColor(R.color.mozzart_blue_white));
        ((TextView) findViewById(R.id.livescore)).setTextColor(getResources().getColor(R.color.mozzart_orange));
    }

    /**
     * mSportId is set before the transaction, so it changes even when a commit fails and the
     * method returns early without updating the action bar.
     */
    private void showSportId(int id) {
        this.mSportId = id;
        FragmentManager mFragmentManager = getSupportFragmentManager();
        switch (id) {
        case ContentManager.ID_HOME:
            try {
                // The home fragment is reused by its tag when the fragment manager still holds it,
                // for example after recreation.
                mHomeFragment = (HomeFragment) mFragmentManager.findFragmentByTag(HomeFragment.TAG);
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                }
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.home_container, mHomeFragment, HomeFragment.TAG);
                ft.commit();
            } catch (IllegalStateException e) {
                // the transaction could not be committed; leave the current screen as it is
                return;
            }
            break;
        default:
            // Each sport has its own tag, SportFragment_ plus its id, so an existing instance for
            // that sport is reused rather than rebuilt.
            mCurrentSportFragment = (SportFragment) mFragmentManager.findFragmentByTag("SportFragment_" + id);
            if (mCurrentSportFragment == null) {
                mCurrentSportFragment = SportFragment.newInstance(id);
            }
            try {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.home_container, mCurrentSportFragment, "SportFragment_" + id);
                ft.commit();
            } catch (IllegalStateException e) {
                // the transaction could not be committed; leave the current screen as it is
                return;
            }
        }
        // The visibility is always set for the news view, since a sport screen shown here is never
        // a live score screen.
        setActionBarMenuAndLiveScoreNavigationVisibility(mSportId, false);
    }

    /**
     * The default is the live frame with zero bounds, used on a fresh start.
     */
    private void resetTimeFrameToDefault() {
        mTimeFrom = 0;
        mTimeTo = 0;
        mTimeFrameIndex = LiveScoreTimeDialog.FRAME_LIVE;
        isLive = true;
    }

    @Override
    public void onTimeFrameChanged(int index, long from, long to, boolean isLive) {
        mTimeFrameIndex = index;
        mTimeFrom = from;
        mTimeTo = to;
        this.isLive = isLive;
        // Cached live scores are cleared before showLiveScoreFragment either builds a new live
        // score fragment or asks the visible one to update with the new frame.
        MozzartApp.get().clearLiveScores();
        showLiveScoreFragment("LiveScoreFragment", null);

    }

    private class OnNavigationItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            // The last drawer row opens live scores and sets the tabs itself in selectLiveScore,
            // so the news tab is selected only for the other rows.
            if (viewId != R.id.item_title_7) {
                selectNews();
            }

            switch (viewId) {
            case R.id.item_title_0:
                showSportId(ContentManager.ID_HOME);
                break;
            case R.id.item_title_1:
                showSportId(ContentManager.SPORT_ID_FOOTBALL);
                break;
            case R.id.item_title_2:
                showSportId(ContentManager.SPORT_ID_BASKETBALL);
                break;
            case R.id.item_title_3:
                showSportId(ContentManager.SPORT_ID_TENNIS);
                break;
            case R.id.item_title_4:
                showSportId(ContentManager.SPORT_ID_AMERICAN_SPORTS);
                break;
            case R.id.item_title_5:
                showSportId(ContentManager.SPORT_ID_OTHERS);
                break;
            case R.id.item_title_6:
                showSportId(ContentManager.ID_DIFFERENT_ANGLE);
                break;
            // This row shows football and then its live scores, and highlights the football row
            // instead of its own, so item_title_7 is never the highlighted row.
            case R.id.item_title_7:
                showSportId(ContentManager.SPORT_ID_FOOTBALL);
                selectLiveScore();
                viewId = R.id.item_title_1;
                break;
            default:
                break;
            }

            selectNavigationItem(viewId);
            // The drawer closes after every row tap, including ids that match no case.
            mDrawerLayout.closeDrawer(mDrawerView);
        }
    }

    public void showLiveScoreFragment(String tag, Match currentMatch) {
        // A replace still queued, as a drawer item's sport screen, is done first, so the check
        // below sees what is really shown.
        getSupportFragmentManager().executePendingTransactions();
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_progress_bar)
            .setVisibility(View.GONE);
        LiveScoreNavigationFragment frag = null;
        // A live score fragment already visible is only asked to refresh with the current frame,
        // and the method returns without a transaction or action-bar change; one held but not
        // visible is reused and put back in the container.
        if (tag.equals("LiveScoreFragment")) {
            frag = (LiveScoreFragment) getSupportFragmentManager().findFragmentByTag("LiveScoreFragment");
            if (frag == null) {
                frag = LiveScoreFragment.newInstance(mSportId, mTimeFrameIndex, mTimeFrom, mTimeTo, isLive, currentMatch);
            } else if (frag.isVisible()) {
                ((LiveScoreFragment)frag).requestScoreUpdate(mTimeFrameIndex, mTimeFrom, mTimeTo, isLive);
                return;
            }
            setActionBarMenuAndLiveScoreNavigationVisibility(mSportId, true);
        } else if (tag.equals("LiveScoreFormationFragment")) {
            // The match-detail screens are built fresh on each call from currentMatch; an unknown
            // tag leaves frag null and nothing is replaced.
            frag = (LiveScoreFormationFragment.newInstance(currentMatch));
        } else if (tag.equals("LiveScoreOverviewFragment")) {
            frag = (LiveScoreOverviewFragment.newInstance(currentMatch));
        } else if (tag.equals("LiveScoreCommentsFragment")) {
            frag = (LiveScoreCommentsFragment.newInstance(currentMatch));
        }

        if (frag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.home_container, frag, tag);
            // Nothing here goes on the back stack, so back presses from any live score view go
            // through onBackPressed.
            ft.disallowAddToBackStack();
            ft.commit();
        }

    }

    /**
     * The value passed as articleUrl travels under the article-id key; articles may be null, as on
     * the notification path, and the category label is the upper-cased news string.
     */
    public void onArticleSelected(String articleUrl, boolean comments, ArrayList<Article> articles) {
        Intent articleIntent = new Intent(getApplicationContext(), ArticleActivity.class);
        articleIntent.putExtra("ExtraArticleId", articleUrl);
        articleIntent.putExtra("ExtraArticleCategory", getString(R.string.news).toUpperCase(Locale.getDefault()));
        articleIntent.putExtra("ExtraArticleShowCommentsPage", comments);
        articleIntent.putParcelableArrayListExtra("ExtraArticleList", articles);
        startActivity(articleIntent);
    }

    /**
     * Called when a list finishes loading: it hides the progress bar and sets the ordering icon
     * for the loaded type; home news clears the icon and any other type leaves it unchanged.
     */
    public void onArticlesLoaded(int articlesType) {
        getSupportActionBar().getCustomView().findViewById(R.id.action_bar_progress_bar).setVisibility(View.GONE);

        ImageView newestPopular = getSupportActionBar().getCustomView().findViewById(
            R.id.imageViewNewestPopular);

        switch (articlesType) {
        case ContentManager.ARTICLES_TYPE_MOST_READ:
            newestPopular.setImageResource(R.drawable.najcitanije);
            break;
        case ContentManager.ARTICLES_TYPE_THE_NEWEST:
            newestPopular.setImageResource(R.drawable.najnovije);

            break;
        case ContentManager.ARTICLES_TYPE_HOME_NEWS:
            newestPopular.setImageDrawable(null);
            break;
        default:
            break;
        }
    }


    public void onArticlesLoadStart() {
        // The custom view may lack the progress bar when called, so a null lookup is skipped.
        View progressBar = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the drawer's login area from the stored user; it runs at drawer setup, on each
     * drawer open, after logout and when the login dialog is dismissed.
     */
    public void checkLogin() {
        ImageView userAvatarImageView = (ImageView) findViewById(R.id.user_info_img);
        TextView loginTextView = (TextView) findViewById(R.id.login_item);
        View userInfoView = findViewById(R.id.user_info_container);
        User user = LoginManager.instance(getApplicationContext()).getUser();
        if (user != null) {
            // A user without a loaded avatar bitmap gets one fetched from the API base URL plus
            // the user's avatar path; otherwise the cached bitmap is used directly.
            if (user.getAvatar() == null) {
                String pathToAvatar = getString(R.string.api_base_url) + user.getAvatarPath();
                BitmapLoader.get().execute(pathToAvatar, userAvatarImageView);
            } else {
                userAvatarImageView.setImageBitmap(user.getAvatar());
            }
            userInfoView.setVisibility(View.VISIBLE);
            loginTextView.setText(getString(R.string.drawer_logout));
            TextView username = (TextView) findViewById(R.id.user_info_name);
            username.setText(user.getDisplayName());
            Logger.info(user.getDisplayName());
        } else {
            // With no user, the info block is hidden, the row offers login, and the launcher icon
            // replaces any earlier avatar.
            userInfoView.setVisibility(View.GONE);
            loginTextView.setText(getString(R.string.drawer_login));
            userAvatarImageView.setImageResource(R.drawable.ic_launcher);
        }
    }

    @Override
    public void loginFragmentDismissed() {
        checkLogin();

    }
}
