/*
 * Wraps PackageManager queries so that a runtime failure triggers a reset of the cached package
 * manager, a two-second pause and one more try. The archive, label and icon queries always run
 * through an anonymous RetryTask whose invoke makes the call, and installed-package lookups do so
 * off the main thread. getData runs the call at most twice; with ignoreErrors the first failure
 * yields null instead. The failure counter is static and shared by all tasks; once it passes
 * maxErrorCount, a first failure is rethrown too.
 */
package com.tencent.viruskiller.pkginfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.tencent.common.AppContextHolder;

import java.lang.reflect.Field;

public class PackageManagerHelper {
	/**
	 * Pause between the two attempts in RetryTask.getData.
	 */
	private static final Long retryDelayMs = 2000L;
	private static int maxErrorCount = 30;
	/**
	 * Counts every failure that reached handleError without being rethrown; nothing in this class
	 * lowers it.
	 */
	private static int errorCount = 0;
	
	public static PackageInfo getArchivePackageInfo(final PackageManager packageManager, final String apkPath, final int flags) {
		return getArchivePackageInfo(packageManager, apkPath, flags, false);
	}
	
	/**
	 * With ignoreErrors true, the first RuntimeException is swallowed and null is returned. With
	 * false, the query is retried once and a second failure is thrown.
	 */
	public static PackageInfo getArchivePackageInfo(final PackageManager packageManager, final String apkPath, final int flags, boolean ignoreErrors) {
		return new RetryTask<PackageInfo>(ignoreErrors) {
			@Override
			public PackageInfo invoke() {
				return queryArchiveInfo();
			}
			public PackageInfo queryArchiveInfo() {
				PackageInfo result = packageManager.getPackageArchiveInfo(apkPath, flags);
				return result;
			}	
		}.getData();
	}
	
	public static CharSequence getAppLabel(final PackageManager packageManager, final ApplicationInfo appInfo) {
		return getAppLabel(packageManager, appInfo, false);
	}
	
	public static CharSequence getAppLabel(final PackageManager packageManager, final ApplicationInfo appInfo, boolean ignoreErrors) {
		return new RetryTask<CharSequence>(ignoreErrors) {
			@Override
			public CharSequence invoke() {
				return queryAppLabel();
			}
			public CharSequence queryAppLabel() {
				CharSequence result = packageManager.getApplicationLabel(appInfo);
				return result;
			}	
		}.getData();
	}
	
	public static Drawable getAppIcon(final PackageManager packageManager, final ApplicationInfo appInfo) {
		return getAppIcon(packageManager, appInfo, false);
	}
	
	public static Drawable getAppIcon(final PackageManager packageManager, final ApplicationInfo appInfo, boolean ignoreErrors) {
		return new RetryTask<Drawable>(ignoreErrors) {
			@Override
			public Drawable invoke() {
				return queryAppIcon();
			}

			public Drawable queryAppIcon() {
				Drawable result = packageManager.getApplicationIcon(appInfo);
				return result;
			}
			
		}.getData();
	}
	
	private static boolean isMainThread() {
		String threadName = Thread.currentThread().getName();
		// Treats thread id 1 or the name "main" as the main thread; getPackageInfo uses this to
		// keep the two-second retry pause off that thread.
		return Thread.currentThread().getId() == 1 || threadName != null && "main".equals(threadName);
	}
	
	public static PackageInfo getPackageInfo(final PackageManager packageManager, final String pkgName, final int flags) throws NameNotFoundException {
		return getPackageInfo(packageManager, pkgName, flags, false);
	}
	
	public static PackageInfo getPackageInfo(final PackageManager packageManager, final String pkgName, final int flags, boolean ignoreErrors) throws NameNotFoundException {
		PackageInfo result = null;
		// Off the main thread, a missing package comes back from the task as null and is reported
		// as NameNotFoundException. With ignoreErrors, a runtime failure ends the same way.
		if (!isMainThread()) {
			result = new RetryTask<PackageInfo>(ignoreErrors) {
				@Override
				public PackageInfo invoke() {
					return queryPackageInfo();
				}

				public PackageInfo queryPackageInfo() {
					PackageInfo info = null;
					try {
						info = packageManager.getPackageInfo(pkgName, flags);
					} catch (NameNotFoundException e) {
						// ignore
					}
					return info;
				}
			}.getData();
			if (result == null) {
				throw new NameNotFoundException(pkgName);
			}
		} else {
			// On the main thread the call has no retry, so a runtime failure goes straight to the
			// caller.
			result = packageManager.getPackageInfo(pkgName, flags);
		}
		return result;
	}
	
	/**
	 * Clears the package manager references cached in the context and the main thread,
	 * so that they are created again on the next access.
	 */
	private static void resetPackageManager() {
		Context context = AppContextHolder.mContext;
		if (context == null) return;

		// Proceeds only when the held context's class extends Application directly; its
		// grandparent class is the one expected to declare mBase.
		if (!context.getClass().getSuperclass().equals(Application.class)) {
			return;
		}
		
		Class<?> superClass = context.getClass().getSuperclass().getSuperclass();

		if (superClass != null) {
			// Any missing field or null object along this chain throws, and the catch below prints
			// it, leaving the later fields unchanged.
			try {
				Field mBaseField = superClass.getDeclaredField("mBase");
				mBaseField.setAccessible(true);
				Object mBase = mBaseField.get(context);
				Class<?> mBaseClass = mBase.getClass();
				Field mMainThreadField = mBaseClass.getDeclaredField("mMainThread");

				if (mMainThreadField != null) {
					mMainThreadField.setAccessible(true);
					Object mMainThread = mMainThreadField.get(mBase);

					if (mMainThread != null) {
						Field sPackageManagerField = mMainThread.getClass().getDeclaredField("sPackageManager");

						if (sPackageManagerField != null) {
							sPackageManagerField.setAccessible(true);
							sPackageManagerField.set(mMainThread, null);
						}
					}
				}

				if (mBase != null) {
					Field mPackageManagerField = mBaseClass.getDeclaredField("mPackageManager");
					if (mPackageManagerField != null) {
						mPackageManagerField.setAccessible(true);
						mPackageManagerField.set(mBase, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Errors are deliberately swallowed here.
    public static void ignoreError(RuntimeException e) {}

	// Gives up on the second failure of a query or after too many failures overall.
	private static void handleError(int errorIndex, RuntimeException e) {
		// Example: errorIndex 0 with errorCount 10 prints and returns so the caller retries.
		// errorIndex 1, or errorCount 31 on any attempt, throws a RuntimeException wrapping the
		// cause.
		if (errorIndex == 1 || errorCount > maxErrorCount) {
			throw new RuntimeException(e);
		}
		e.printStackTrace();
	}
	
	/**
	 * Runs a package manager query; on failure the cached package manager is reset and the
	 * query is tried once more, unless errors are to be swallowed.
	 */
    private static abstract class RetryTask<T> {
        /**
         * When true, the first failure is swallowed and getData returns null with no reset or
         * pause.
         */
        private boolean ignoreErrors;

        public RetryTask(boolean ignoreErrors) {
            this.ignoreErrors = ignoreErrors;
        }

        public abstract T invoke();

        public T getData() {
            T data = null;
            int errorIndex = 0;
            // The loop exits only by break or by the throw from handleError on the second failure.
            // Null comes back only when invoke returned null or ignoreErrors swallowed the first
            // failure.
            while (errorIndex < 2) {
                try {
                    data = invoke();
                    break;
                } catch (RuntimeException e) {
                    if (ignoreErrors) {
                        ignoreError(e);
                        break;
                    } else {
                        handleError(errorIndex, e);
                        errorCount++;
                        resetPackageManager();
                        try {
                            // An interrupted pause is printed and the retry runs at once.
                            Thread.sleep(retryDelayMs);
                        } catch (InterruptedException ex) {
                        	ex.printStackTrace();
                        }
                        errorIndex++;
                    }
                }
            }
            return data;
        }
    }
}
