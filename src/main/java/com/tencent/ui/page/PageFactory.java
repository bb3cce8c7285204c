/*
 * Maps numeric page ids to new page instances for a given activity, through one lazily created
 * shared factory.
 */
package com.tencent.ui.page;

import android.app.Activity;

public class PageFactory {
    private volatile static PageFactory instance = null;

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls get the
     * same instance.
     */
    public static synchronized PageFactory getInstance() {
        if (null == instance) {
            instance = new PageFactory();
        }

        return instance;
    }

    /**
     * Returns a new page on every call; for example, pageId 4 yields a fresh DataBackupPage for
     * the activity. Any id outside 1 to 12 returns null.
     */
    public BasePage createPage(int pageId, Activity activity) {
        BasePage page = null;
        switch (pageId) {
            case 1:
                // Id 1 is also the id that BasePage.init inflates with the app theme.
                page = new MainPage(activity);
                break;
            case 2:
                page = new AntiVirusPage(activity);
                break;
            case 3:
                page = new VirusScanResultPage(activity);
                break;
            case 4:
                page = new DataBackupPage(activity);
                break;
            case 5:
                page = new SettingListPage(activity);
                break;
            case 6:
                page = new AboutPage(activity);
                break;
            case 7:
                page = new PhoneInterceptPage(activity);
                break;
            case 8:
                page = new PhoneAcceleratePage(activity);
                break;
            case 9:
                page = new BackgroundAppPage(activity);
                break;
            case 10:
                page = new WhitelistAppPage(activity);
                break;
            case 11:
                page = new InstalledAppPage(activity);
                break;
            case 12:
                page = new SafeBrowsePage(activity);
                break;
        }
        return page;
    }
}
