/*
 * Background service whose class loader, resources and theme can be replaced at run time: each
 * getter returns the value given to its setter and falls back to the service's own when none is
 * set. Creation runs ProviderInitializer.init, and onBind returns null, so binding yields no
 * interface. ForegroundNotifier, the one ForegroundController here, moves any given Service into
 * or out of the foreground.
 */
package com.tencent.qqpimsecureglobal.server.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import tcs.ProviderInitializer;

public class MeriService extends Service
{
    private ClassLoader customClassLoader = null;
    private Resources customResources = null;
    private Resources.Theme customTheme = null;

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        ProviderInitializer.init(this);
    }

    public ClassLoader getCustomClassLoader()
    {
        return this.customClassLoader;
    }

    public Resources getCustomResources()
    {
        return this.customResources;
    }

    public Resources.Theme getCustomTheme()
    {
        return this.customTheme;
    }

    public void setCustomClassLoader(ClassLoader classLoader)
    {
        this.customClassLoader = classLoader;
    }

    public void setCustomResources(Resources resources)
    {
        this.customResources = resources;
    }

    public void setCustomTheme(Resources.Theme theme)
    {
        this.customTheme = theme;
    }

    public ClassLoader getClassLoader()
    {
        // Each override substitutes only a non-null value, so passing null to a setter restores
        // the default.
        return (this.customClassLoader != null) ? this.customClassLoader : super.getClassLoader();
    }

    public Resources getResources()
    {
        return (this.customResources != null) ? this.customResources : super.getResources();
    }

    public Resources.Theme getTheme()
    {
        return (this.customTheme != null) ? this.customTheme : super.getTheme();
    }

    public static final class ForegroundNotifier
        implements MeriService.ForegroundController
    {
        private Service service;

        public ForegroundNotifier(Service service)
        {
            this.service = service;
        }

        @Override
        public void setForeground(boolean enable)
        {
            if (enable)
            {
                try
                {
                    Notification notification = new Notification();
                    notification.setLatestEventInfo(this.service, null, null, PendingIntent.getActivity(this.service, 0, new Intent(), 0));
                    // startForeground needs a non-zero id; Integer.MAX_VALUE is used with an empty
                    // notification, and any exception is swallowed, leaving the service in the
                    // background.
                    this.service.startForeground(Integer.MAX_VALUE, notification);
                }
                catch (Exception e)
                {
                    String str = "setEnable, err: " + e.getMessage();
                }
            }
            else
            {
                // Passing true also removes the notification posted above.
                this.service.stopForeground(true);
            }
        }
    }

    public static abstract interface ForegroundController
    {
        public abstract void setForeground(boolean enable);
    }
}
