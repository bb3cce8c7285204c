/*
 * Gates a phone-acceleration feature on this app's accessibility service, then exposes the
 * feature's controls. onCreate opens the whitelist database, binds the title bar and buttons, and
 * calls updateGuideState. Depending on isAccessibilityEnabled, that shows either the guide image
 * with an activate button or the stop, background-app and whitelist buttons. The activate button
 * opens the system accessibility settings and lays a guide image window over them; the stop button
 * shows StopAppOverlay and registers static broadcast receivers. onResume undoes the stop button's
 * work and re-checks the accessibility state for when the user comes back from settings.
 */
package com.tencent.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.common.AppResources;
import com.tencent.phoneaccelerate.AccelerateManager;
import com.tencent.phoneaccelerate.AccelerateSwitch;
import com.tencent.phoneaccelerate.AppInfos;
import com.tencent.phoneaccelerate.HomeWatcherReceiver;
import com.tencent.phoneaccelerate.OASVirusReceiver;
import com.tencent.phoneaccelerate.ScreenMetrics;
import com.tencent.phoneaccelerate.StopAppOverlay;
import com.tencent.phoneaccelerate.WhiteListDataBaseHelper;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.ui.activity.BackgroundAppActivity;
import com.tencent.ui.activity.WhitelistAppActivity;
import com.tencent.ui.content.ContentPage;
import com.tencent.ui.content.PlainPage;
import com.tencent.ui.view.MainTitleLayout;

import java.util.List;

public class PhoneAcceleratePage extends BasePage {

    private static String TAG = "PhoneAcceleratePage";

    public ImageView guideImage = null;
    public Button activateButton = null;
    public Button shutAppButton = null;
    public Button backgroundAppButton = null;
    public Button whitelistButton = null;
    private Context mContext = null;
    private WhiteListDataBaseHelper whiteListHelper;
    private List<String> whiteList;
    private SQLiteDatabase database;
    private ImageView overlayView;
    private WindowManager mWindowManager;
    private String singleAppLabel = "App";
    private String multiAppLabel = "Apps";
    /**
     * Inserted after the count in the generated button texts; the second space, between the app
     * word and the status text, is added only outside the CN and TW locales.
     */
    private String separator = " ";
    private boolean active = false;
    /**
     * Distance in dp, converted with dpToPx, at which the right edge of the icon on the disabled
     * stop button is placed.
     */
    private int overlayOffsetDp = 230;
    /**
     * Posts the delayed StopAppOverlay.hide in onResume; it is public, so onResume recreates it if
     * it has been set to null.
     */
    public Handler resumeHandler;

    public final int pageId = 1;

    private MainTitleLayout titleLayout;

    /**
     * Static, so registration outlives a single page instance; the null checks in the register and
     * unregister methods keep each receiver registered at most once through them.
     */
    private static HomeWatcherReceiver homeWatcherReceiver = null;
    private static OASVirusReceiver virusReceiver = null;

    public PhoneAcceleratePage(Context context) {
        super(context, R.layout.layout_phone_accelerate);
        mContext = context;
        resumeHandler = new Handler();
    }

    /**
     * Opens the database named whitelist at schema version 1 and fills whiteList; the helper is
     * kept so that destroy can close it.
     */
    private void openWhiteListDatabase() {
        whiteListHelper = new WhiteListDataBaseHelper(mContext, "whitelist", 1);
        database = whiteListHelper.getReadableDatabase();
        loadWhiteList();
    }

    /**
     * Refreshes the cached whitelist; it is left unchanged when no database is open.
     */
    private void loadWhiteList() {

        if (database != null) {
            whiteList = WhiteListDataBaseHelper.queryItems(database);
        }
    }

    /**
     * True only when the global accessibility switch reads 1 and the enabled-services list
     * contains this package name, compared case-insensitively. A missing setting leaves the switch
     * at 0, so the result is false, and a null services string also gives false.
     */
    public boolean isAccessibilityEnabled() {

        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);

        } catch (Settings.SettingNotFoundException e) {
            e.getMessage();
        }

        if (accessibilityEnabled == 1) {

            String services = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (services != null) {
                return services.toLowerCase().contains(mContext.getPackageName().toLowerCase());
            }
        }

        return false;
    }

    /**
     * Hands mHandler to the title bar so that its back button can post a message that finishes the
     * activity.
     */
    public void initTitleBar() {
        titleLayout = (MainTitleLayout) mContentView
                .findViewById(R.id.phone_accelerate_main_title);
        titleLayout.showBackButton(true, mHandler);
    }

    private void goBack() {
        if (mContext instanceof Activity)
            ((Activity) mContext).finish();
    }

    /**
     * A message with what 1 finishes the hosting activity through goBack; other codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    goBack();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The init methods must find the views before updateGuideState runs, since it touches every
     * button and the guide image.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        openWhiteListDatabase();
        initTitleBar();
        initGuideViews();
        initShutAppButton();
        initBackgroundAppButton();
        initWhitelistButton();

        boolean enabled = isAccessibilityEnabled();
        updateGuideState(enabled);
    }

    /**
     * Sets the background-app button text from AppInfos.getRunningAppCount and returns that count
     * to updateGuideState. Zero uses a fixed string, one uses the singular word and any other
     * count the plural. In the CN and TW locales no separator goes before the status text. For
     * example, 3 running apps in another locale give "3" + " " + appsstr + " " + run_in_bkg.
     */
    public int updateBackgroundAppText() {
        String runningAppText = "";
        int runningAppNum = AppInfos.getRunningAppCount(mContext);
        switch (runningAppNum) {
            case 0:
                runningAppText = AppResources.getInstance()
                        .getString(R.string.no_apps_in_bkg);
                break;

            case 1:
                if (mContext
                        .getResources()
                        .getConfiguration().locale.getCountry().equals("CN")
                        || mContext
                                .getResources()
                                .getConfiguration().locale.getCountry().equals("TW")) {
                    runningAppText = String.valueOf(runningAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appstr)
                            + AppResources.getInstance().getString(
                                    R.string.run_in_bkg);
                } else {
                    runningAppText = String.valueOf(runningAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appstr)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.run_in_bkg);
                }
                break;

            default:
                if (mContext
                        .getResources()
                        .getConfiguration().locale.getCountry().equals("CN")
                        || mContext
                                .getResources()
                                .getConfiguration().locale.getCountry().equals("TW")) {
                    runningAppText = String.valueOf(runningAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appsstr)
                            + AppResources.getInstance().getString(
                                    R.string.run_in_bkg);
                } else {
                    runningAppText = String.valueOf(runningAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appsstr)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.run_in_bkg);
                }

                break;
        }

        backgroundAppButton.setText(runningAppText);

        return runningAppNum;
    }

    /**
     * Builds the whitelist button text the same way from AppInfos.getWhiteListCount: a fixed
     * string for 0, the singular word for 1 and the plural for any other count, with the second
     * separator dropped in the CN and TW locales. The count comes from AppInfos, not from the
     * whiteList field.
     */
    public void updateWhitelistText() {
        String whitelistText = "";
        int whitelistAppNum = AppInfos.getWhiteListCount(mContext);
        switch (whitelistAppNum) {
            case 0:
                whitelistText = AppResources.getInstance()
                        .getString(R.string.no_apps_in_whitelist);
                break;

            case 1:
                if (mContext
                        .getResources()
                        .getConfiguration().locale.getCountry().equals("CN")
                        || mContext
                                .getResources()
                                .getConfiguration().locale.getCountry().equals("TW")) {
                    whitelistText = String.valueOf(whitelistAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appstr)
                            + AppResources.getInstance().getResources()
                                    .getString(R.string.app_in_whitelist);
                } else {
                    whitelistText = String.valueOf(whitelistAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appstr)
                            + separator
                            + AppResources.getInstance().getResources()
                                    .getString(R.string.app_in_whitelist);
                }
                break;

            default:
                if (mContext
                        .getResources()
                        .getConfiguration().locale.getCountry().equals("CN")
                        || mContext
                                .getResources()
                                .getConfiguration().locale.getCountry().equals("TW")) {
                    whitelistText = String.valueOf(whitelistAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appsstr)
                            + AppResources.getInstance().getResources()
                                    .getString(R.string.app_in_whitelist);
                } else {
                    whitelistText = String.valueOf(whitelistAppNum)
                            + separator
                            + AppResources.getInstance().getString(
                                    R.string.appsstr)
                            + separator
                            + AppResources.getInstance().getResources()
                                    .getString(R.string.app_in_whitelist);
                }
                break;
        }

        whitelistButton.setText(whitelistText);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 230 dp at density
     * 1.5 gives 345 + 0.5 = 345.5, so 345 px.
     */
    private int dpToPx(float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    /**
     * Chooses the first guide image by locale country, then shows either the activation guide when
     * the service is off or the feature buttons when it is on.
     */
    public void updateGuideState(boolean enabled) {

        Drawable image = null;

        if (mContext
                .getResources()
                .getConfiguration().locale.getCountry().equals("CN")
                || mContext
                        .getResources()
                        .getConfiguration().locale.getCountry().equals("TW")) {
            image = AppResources.getInstance().getResources()
                    .getDrawable(R.drawable.guide_step_1_zh);
        } else {
            image = AppResources.getInstance().getResources()
                    .getDrawable(R.drawable.guide_setp_1_img);
        }

        guideImage.setImageDrawable(image);

        if (!enabled) {
            shutAppButton.setVisibility(View.INVISIBLE);
            backgroundAppButton.setVisibility(View.INVISIBLE);
            whitelistButton.setVisibility(View.INVISIBLE);
            activateButton.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
        } else {

            // Refreshing the texts also yields the running-app count, which decides the stop
            // button's state below.
            int bkgAppNum = updateBackgroundAppText();
            updateWhitelistText();

            if (bkgAppNum == 0) {
                // With nothing running, the stop button is disabled and shows the smile icon,
                // whose bounds end at iconOffset px. For example, density 2.0 gives 460 px, so an
                // icon 48 px wide spans 412 to 460. The button text is not set in this branch.
                int iconOffset = dpToPx(overlayOffsetDp);
                Drawable leftIcon = AppResources.getInstance().getDrawable(
                        R.drawable.smile);

                leftIcon.setBounds(iconOffset - leftIcon.getIntrinsicWidth(), 0,
                        iconOffset, leftIcon.getIntrinsicHeight());

                shutAppButton.setCompoundDrawables(leftIcon, null, null, null);
                shutAppButton.setEnabled(false);
            } else {
                // Clears any icon left from an earlier zero-app state.
                shutAppButton.setCompoundDrawables(null, null, null, null);
                shutAppButton.setText(AppResources.getInstance().getString(
                        R.string.stop_app));
                shutAppButton.setEnabled(true);
            }
            shutAppButton.setVisibility(View.VISIBLE);
            backgroundAppButton.setVisibility(View.VISIBLE);
            whitelistButton.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.INVISIBLE);
            guideImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds a full-screen TYPE_PHONE image window, sized from ScreenMetrics and anchored top-left,
     * that shows the second guide step. A tap or the back key removes it. Each call builds a new
     * view and overwrites overlayView, so the listeners remove only the latest one.
     */
    public void showGuideOverlay() {
        mWindowManager = getBaseActivity().getWindowManager();
        overlayView = new ImageView(mContext);
        overlayView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        overlayView.setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable image = null;
        String country = mContext
                .getResources()
                .getConfiguration().locale.getCountry();
        if (country.equals("CN") || country.equals("TW")) {
            image = AppResources.getInstance().getResources()
                    .getDrawable(R.drawable.guide_step_2_zh);
        } else {
            image = AppResources.getInstance().getResources()
                    .getDrawable(R.drawable.guide_step_2);
        }
        overlayView.setImageDrawable(image);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        params.width = ScreenMetrics.getWidth(mContext);
        params.height = ScreenMetrics.getHeight(mContext);

        mWindowManager.addView(overlayView, params);

        overlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWindowManager.removeView(overlayView);
            }
        });

        overlayView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean consumed = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        mWindowManager.removeView(overlayView);
                        consumed = true;
                        break;

                    default:
                        break;
                }

                return consumed;
            }
        });
    }

    /**
     * Binds the guide image and the activate button; the button does something only while the
     * service is off.
     */
    public void initGuideViews() {
        guideImage = (ImageView) mContentView.findViewById(R.id.imgguidesetp1);
        activateButton = (Button) mContentView.findViewById(R.id.btnactive);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
            }
        });
    }

    /**
     * Does nothing when the service is already on; otherwise it starts the system accessibility
     * settings and at once lays the guide overlay on top of them.
     */
    public void openAccessibilitySettings() {

        boolean enabled = isAccessibilityEnabled();
        if (!enabled) {
            Intent gotoSettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            mContext.startActivity(gotoSettingsIntent);
            showGuideOverlay();
        }

    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS with a HomeWatcherReceiver; skipped if one is
     * already registered.
     */
    private static void registerHomeWatcher(Context context) {
        if (homeWatcherReceiver == null) {
            homeWatcherReceiver = new HomeWatcherReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeWatcherReceiver, filter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered with
     * this context. That exception is caught, and the field is cleared either way, so a later
     * register call creates a new receiver.
     */
    private static void unregisterHomeWatcher(Context context) {
        if (homeWatcherReceiver != null) {
            try {
                context.unregisterReceiver(homeWatcherReceiver);
            } catch (IllegalArgumentException e) {
                e.getMessage().toString();
            }
            homeWatcherReceiver = null;
        }
    }

    /**
     * Registers an OASVirusReceiver for one custom action, at most once, in the same way as
     * registerHomeWatcher.
     */
    private static void registerVirusReceiver(Context context) {
        if (virusReceiver == null) {
            virusReceiver = new OASVirusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bass.securitypro.oasvirus");
            context.registerReceiver(virusReceiver, filter);
        }
    }

    private static void unregisterVirusReceiver(Context context) {
        if (virusReceiver != null) {
            try {
                context.unregisterReceiver(virusReceiver);
            } catch (IllegalArgumentException e) {
                e.getMessage().toString();
            }
            virusReceiver = null;
        }
    }

    /**
     * A click shows the stop-app overlay and registers both static receivers and
     * AccelerateManager's shut receiver, then has AccelerateManager refresh its pending packages.
     * onResume undoes these steps when the page returns.
     */
    public void initShutAppButton() {
        shutAppButton = (Button) mContentView.findViewById(R.id.btnshutapp);
        shutAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopAppOverlay.show(mContext);
                registerHomeWatcher(mContext);
                registerVirusReceiver(mContext);
                AccelerateManager.getInstance(mContext).registerShutReceiver();
                AccelerateManager.getInstance(mContext)
                        .refreshPendingPackages();

            }
        });
    }

    /**
     * Opens the background-app list with PAGE_ID 9 in the intent.
     */
    public void initBackgroundAppButton() {
        backgroundAppButton = (Button) mContentView
                .findViewById(R.id.btnbackgroundapp);
        backgroundAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BackgroundAppActivity.class);
                intent.putExtra("PAGE_ID", 9);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens the whitelist screen with PAGE_ID 10 in the intent.
     */
    public void initWhitelistButton() {
        whitelistButton = (Button) mContentView.findViewById(R.id.btnwhitelist);
        whitelistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WhitelistAppActivity.class);
                intent.putExtra("PAGE_ID", 10);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Runs on every return to the page, including from accessibility settings or the stop flow. It
     * rebuilds the button state and the whitelist, writes the switch off, and releases the
     * receivers the stop button registered.
     */
    @Override
    public void onResume() {
        updateGuideState(isAccessibilityEnabled());
        loadWhiteList();
        AccelerateSwitch.writeSwitch(AccelerateSwitch.MODE_OFF);
        unregisterHomeWatcher(mContext);
        unregisterVirusReceiver(mContext);
        AccelerateManager.getInstance(mContext).unregisterShutReceiver();
        super.onResume();
        if (resumeHandler == null) {
            resumeHandler = new Handler();
        }

        // StopAppOverlay is hidden 500 ms later, on the thread that created resumeHandler, rather
        // than at once.
        resumeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                StopAppOverlay.hide();

            }
        }, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void destroy() {
        super.destroy();
        // closes the whitelist database opened in onCreate
        whiteListHelper.close();
    }

    @Override
    public ContentPage createController() {
        return new PlainPage(mContext);
    }

}
