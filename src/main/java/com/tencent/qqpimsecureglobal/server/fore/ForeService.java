/*
 * Service driven by the integer extra f.s.st.id: 1 starts first-run init, 2 queues plugin
 * deletion, 4 queues a cross-plugin call, and 6 and 7 forward to ForegroundMonitor. A start
 * without an id arms an idle-stop check. Work funnels through mHandler, and heavier jobs go to
 * ForeCore as tasks that report back with handler messages. Static fields hold the live instance
 * and shared state so static helpers can reach the service. Init runs as: storage check,
 * BackEngine start, InitTask, INIT_CORE_FINISH, finishInit, then BackEngine command 5.
 */
package com.tencent.qqpimsecureglobal.server.fore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.pluginsdk.IPiInfo;
import com.tencent.common.AppResources;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.server.base.CorePluginConfig;
import com.tencent.qqpimsecureglobal.server.base.MeriActivity;
import com.tencent.qqpimsecureglobal.server.base.MeriService;
import com.tencent.qqpimsecureglobal.server.base.PluginEntry;
import com.tencent.qqpimsecureglobal.server.base.PluginManager;
import com.tencent.qqpimsecureglobal.server.base.PromptDialog;
import com.tencent.qqpimsecureglobal.server.base.QQSecureApplication;
import com.tencent.qqpimsecureglobal.service.ServiceLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import tcs.PluginRunner;
import tcs.StorageUtil;

public class ForeService extends MeriService {

	/**
	 * Set by stopAndKillProcess, cleared by stopServiceQuietly and onCreate; onDestroy reads and
	 * resets it to decide whether to kill the process.
	 */
	private static boolean stopProcessOnDestroy = false;

	/**
	 * Filled by id-4 starts and drained one bundle per handler message, oldest first.
	 */
	private static ArrayList<Bundle> pendingBundles = new ArrayList<Bundle>();

	/**
	 * Init jobs still outstanding; each finish message decrements it and finishInit runs at zero,
	 * so with the start value 1 the single InitTask report completes init.
	 */
	private static volatile int initWorkCount = 1;
	/**
	 * Last non-zero error code reported by an init job; finishInit moves to the BackEngine step
	 * only while it is 0.
	 */
	private static int initError = 0;

	public static boolean running = false;

	private static ForeService instance = null;

	/**
	 * Per-instance guard so id 1 starts first-run work at most once for this service object.
	 */
	private boolean hasInitialized = false;

	public static ForeService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		running = true;
		stopProcessOnDestroy = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent or a missing extra gives -1, which falls to default and then arms the idle
		// check.
		int st_id = (intent != null) ? intent.getIntExtra("f.s.st.id", -1) : -1;

		String tmp = "ForeService onStart:" + st_id;
		switch (st_id) {
		case 1:
			tmp = "init for first run, has init:" + hasInitialized;
			tmp = "fore service started, init fore first run, has init ? "
					+ hasInitialized;
			if (!hasInitialized) {
				this.hasInitialized = true;
				StorageUtil.StorageInfo storageInfo = new StorageUtil.StorageInfo();
				StorageUtil.getDataStorageInfo(storageInfo);
				// With under 10 MiB (10,485,760 bytes) free, init is skipped and the storage
				// dialog is posted after 2 s; hasInitialized stays true, so a later id 1 does not
				// retry.
				if (storageInfo.availableSize < 10 * 1024 * 1024) {
					this.mHandler.sendEmptyMessageDelayed(
							FORE_MSG_NOT_ENOUGH_STORAGE, 2000);
				} else {
					this.bindBackEngine();
					// BackEngine is started before InitTask is queued; the task's result comes
					// back through FORE_MSG_INIT_CORE_FINISH.
					ForeCore.getInstance().addTask(new InitTask(), "ForeService-1");
				}
			}
			break;
		case 2:
			// 收到后台插件卸载需求
			Message msg = Message.obtain();
			msg.what = FORE_MSG_DELETE_PLUGIN;
			// The whole intent rides on the message so PluginDeleteTask can later read its plugin
			// list on the ForeCore thread.
			msg.obj = intent;
			this.mHandler.sendMessage(msg);
			break;
		case 4:
			// 收到插件间通信请求
			Bundle bd = intent != null ? intent.getExtras() : null;
			if (bd != null) {
				this.pendingBundles.add(bd);
				this.mHandler.sendEmptyMessage(FORE_MSG_HANDLE_PENDING_BACK_CALL);
			}
			break;
		case 6:
			ForegroundMonitor.getInstance().handleCommand(intent.getExtras());
			break;
		case 7:
			// BackEngine sends 7 once its plugins are loaded
			ForegroundMonitor.getInstance().onBackLoaded();
			break;
		default:
			// ignore invalid id
			break;
		}

		// start idle stop task
		if (st_id < 0) {
			this.checkIdleStop();
		}
	}

	@Override
	public void onDestroy() {
		this.running = false;
		instance = null;
		// The process kill runs on a separate thread after a one-second pause, so super.onDestroy
		// below still completes first.
		if (stopProcessOnDestroy) {
			stopProcessOnDestroy = false;
			QQSecureApplication.prepareExit();
			Thread thr = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						// stop pid:
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (InterruptedException ex) {
						// ignore
					}
				}
			});
			thr.start();
		}

		super.onDestroy();
	}

	/**
	 * Starts BackEngine with command 2, trying up to three times while startService returns null
	 * or throws.
	 */
	private void bindBackEngine() {
		// start back engine
		Intent in = new Intent("com.tencent.qqpimsecureglobal.server.back.BackEngine");
		in.setPackage(getPackageName());
		in.putExtra("b.s.st.id", 2);
		ComponentName cn = null;
		int retries = 3;
		do {
			try {
				cn = this.startService(in);
			} catch (Exception ex) {
				cn = null;
			}
			--retries;
		} while (cn == null && retries > 0);
	}

	/**
	 * Uses the application context so static code can call it; does nothing while running is
	 * already true.
	 */
	public static void startForeService() {
		if (!running) {
			Intent in = new Intent(QQSecureApplication.getContext(), ForeService.class);
			QQSecureApplication.getContext().startService(in);
		}
	}

	public static void checkIdleStop() {
		if (running && instance != null) {
			instance.scheduleIdleStop();
		}
	}

	private void scheduleIdleStop() {
		// Removing first makes repeated calls restart the 8-second countdown instead of stacking
		// checks.
		this.mHandler.removeMessages(FORE_MSG_IDLE_STOP_CHECK);
		this.mHandler.sendEmptyMessageDelayed(FORE_MSG_IDLE_STOP_CHECK,
				FORE_IDLE_EXIT_TIMEOUT);
	}

	public static void stopAndKillProcess() {
		// The flag is set before stopSelf so onDestroy sees it; with no live instance, the next
		// onCreate clears it again.
		stopProcessOnDestroy = true;
		if (instance != null) {
			instance.stopSelf();
		}
	}

	public static void stopServiceQuietly() {
		stopProcessOnDestroy = false;
		if (instance != null) {
			instance.stopSelf();
		}
	}

	private static final int FORE_MSG_IDLE_STOP_CHECK = 1;
	private static final int FORE_MSG_HANDLE_PENDING_BACK_CALL = 2;
	private static final int FORE_MSG_UNBIND_BACK_ENGINE_AND_EXIT = 3;
	private static final int FORE_MSG_PRELOAD_PLUGINS = 4;
	private static final int FORE_MSG_EXIT_APP = 5;
	private static final int FORE_MSG_INIT_CORE_FINISH = 6;
	private static final int FORE_MSG_TRANS_DATA_FINISH = 7;
	private static final int FORE_MSG_DELETE_PLUGIN = 153;
	private static final int FORE_MSG_NOT_ENOUGH_STORAGE = 9;

	/**
	 * Milliseconds of quiet before FORE_MSG_IDLE_STOP_CHECK tests whether the service may stop.
	 */
	private static final int FORE_IDLE_EXIT_TIMEOUT = 8000;

	/**
	 * Created during service construction, so messages run on the main looper, the same thread as
	 * onStart.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FORE_MSG_IDLE_STOP_CHECK:
				this.removeMessages(FORE_MSG_IDLE_STOP_CHECK);
				// check if is idle:
				if (!(ForeCore.isCreated() && ForeCore.getInstance().isBusy())
						&& !ServiceLauncher.getInstance().isWorking()
						&& PluginRunner.isEmpty()) {
					ForegroundMonitor.getInstance()
							.sendEvent(7, null, null);
					ForeService.stopServiceQuietly();
					System.gc();
				}
				break;
			case FORE_MSG_HANDLE_PENDING_BACK_CALL:
				long delay = 50;
				// Until the service runs and ForegroundMonitor is ready, nothing is consumed and
				// the retry waits 50 ms; once ready, one bundle is dispatched per message with 0
				// ms between.
				if (running && ForegroundMonitor.getInstance().isReady()) {
					Bundle bd = null;
					if (pendingBundles.size() > 0) {
						bd = pendingBundles.remove(0);
						if (bd != null) {
							int src_id = bd.getInt("plugin.source.id");
							int dest_id = bd.getInt("plugin.request.id");
							// Calls the plugin named by plugin.request.id with a fresh empty
							// output bundle; the error code only ends up in local strings.
							int err = PluginManager.getInstance()
									.callPlugin(src_id, dest_id, 0, bd,
											new Bundle());
							String tmp = "handle back plugin call: dest id = "
									+ dest_id + ", err = " + err;
							tmp = "handle back plugin call: dest id = " + dest_id
									+ ", err = " + err;

							if (dest_id == 115) {

								int todo = bd.getInt("todo", -1);
								if (todo == 7536641) {
									tmp = "XX transfer cloud cmd, flag:"
											+ bd.getInt("cmd.flag", -1);
								}
							}
						}
					}
					delay = 0;
				}
				if (pendingBundles.size() > 0) {
					// Restarts the service if it stopped meanwhile and loops until the queue is
					// empty, after which the idle timer is rearmed.
					startForeService();
					this.sendEmptyMessageDelayed(FORE_MSG_HANDLE_PENDING_BACK_CALL,
							delay);
				} else {
					checkIdleStop();
				}
				break;
			case FORE_MSG_UNBIND_BACK_ENGINE_AND_EXIT:
				ComponentName cn = null;
				// start back engine
				Intent in = new Intent("com.tencent.qqpimsecureglobal.server.back.BackEngine");
				in.setPackage(getPackageName());
				// Command 5 to BackEngine; the resend below has no retry limit.
				in.putExtra("b.s.st.id", 5);
				try {
					cn = startService(in);
				} catch (Exception ex) {
					// ignore
				}
				if (cn == null) {
					this.sendEmptyMessageDelayed(FORE_MSG_UNBIND_BACK_ENGINE_AND_EXIT,
							500);// 如果报错500毫秒后再次发送消息
				}
				break;
			case FORE_MSG_PRELOAD_PLUGINS:
				ForeCore.getInstance().addTask(new PreloadTask(), "ForeService-3");
				break;
			case FORE_MSG_EXIT_APP:
				removeMessages(msg.what);
				ForegroundMonitor.getInstance().exit();
				break;
			case FORE_MSG_INIT_CORE_FINISH:
				removeMessages(FORE_MSG_INIT_CORE_FINISH);
				// A non-zero code overwrites initError, while the counter still decrements so
				// finishInit runs and sees it.
				if (msg.arg1 != 0) {
					// init err
					initError = msg.arg1;
				}
				--initWorkCount;
				String tmp = "core init finish, mInitWorkCount:" + initWorkCount;
				if (initWorkCount <= 0) {
					finishInit();
				}
				break;
			case FORE_MSG_TRANS_DATA_FINISH:
				removeMessages(FORE_MSG_TRANS_DATA_FINISH);
				if (msg.arg1 != 0) {
					// init err
					initError = msg.arg1;
				}
				--initWorkCount;
				tmp = "data trans finish, mInitWorkCount:" + initWorkCount;
				if (initWorkCount <= 0) {
					finishInit();
				}
				break;
			case FORE_MSG_DELETE_PLUGIN:
				Intent request = null;
				if (msg.obj != null) {
					request = (Intent) msg.obj;
				}
				ForeCore.getInstance().addTask(new PluginDeleteTask(ForeService.this, request),
						"ForeService-4");
				break;
			case FORE_MSG_NOT_ENOUGH_STORAGE:
				// 用于监听内部空间不足
				if (MeriActivity.getInstance() == null) {
					return;
				}
				final AppResources loader = AppResources.getInstance();
				final PromptDialog dialog = new PromptDialog(MeriActivity.getInstance());
				dialog.setMessage(loader.getString(R.string.not_enough_storage_to_init));
				dialog.setPositiveButton(loader.getString(R.string.i_know),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								exitApp();
							}
						});
				// Closing the dialog exits the app just as the positive button does.
				dialog.setOnCloseListener(new PromptDialog.OnCloseListener() {
					@Override
					public void onClick() {
						exitApp();
					}
				});
				dialog.show();
				return;
			}
		}
	};

	private class InitTask implements Runnable {

		@Override
		public void run() {
			// Stays -1 when there is no core plugin config, so finishInit sees an error.
			int err = -1;
			final HashMap<Integer, IPiInfo> coreInfos = CorePluginConfig.getPluginInfos();
			if (coreInfos != null) {
				err = ForePluginInstaller.getInstance().initCorePlugins(coreInfos);
			}

			Message msg = Message.obtain();
			msg.what = FORE_MSG_INIT_CORE_FINISH;
			msg.arg1 = err;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs once all init jobs have reported; on success it moves to the BackEngine command 5 step,
	 * and on error nothing is sent.
	 */
	private void finishInit() {
		if (initError != 0) {
			String tmp = "init err:" + initError;
			tmp = "init err: " + initError;
			assert false;
		} else {
			Message msg = Message.obtain();
			msg.what = FORE_MSG_UNBIND_BACK_ENGINE_AND_EXIT;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the monitor, marks the process for killing and stops the service, sends BackEngine
	 * command 7, then finishes the current activity.
	 */
	private void exitApp() {
		ForegroundMonitor.getInstance().stop();
		// 杀掉整个进程
		stopAndKillProcess();

		Intent in = new Intent("com.tencent.qqpimsecureglobal.server.back.BackEngine");
		in.setPackage(getPackageName());
		in.putExtra("b.s.st.id", 7);
		startService(in);

		if (MeriActivity.getInstance() != null) {
			MeriActivity.getInstance().finish();
		}
	}

	/**
	 * Prepares ForegroundMonitor now and queues PreloadTask on ForeCore five seconds later.
	 */
	public void scheduleDelayedPreload() {
		ForegroundMonitor.getInstance().prepare();
		mHandler.sendEmptyMessageDelayed(FORE_MSG_PRELOAD_PLUGINS, 5000);
	}

	private class PluginDeleteTask implements Runnable {
		/**
		 * A weak reference lets the service be collected while the task waits in ForeCore; the
		 * task then does nothing.
		 */
		private WeakReference<ForeService> serviceRef;
		private Intent requestIntent;

		public PluginDeleteTask(ForeService service, Intent intent) {
			this.serviceRef = new WeakReference<ForeService>(service);
			requestIntent = intent;
		}

		@Override
		public void run() {
			ForeService service = serviceRef.get();
			if (service == null) {
				return;
			}
			ArrayList<String> delList = requestIntent.getStringArrayListExtra("p.f.c.ls");
			ArrayList<Integer> done = new ArrayList<Integer>();
			ArrayList<Integer> toreload = new ArrayList<Integer>();
			// Fills done with the plugin ids to unload here and toreload with the ids that
			// BackEngine must reload.
			ForePluginInstaller.getInstance()
					.checkChangedPlugins(delList, done, toreload);
			if (done.size() > 0) {
				String donePids = "";
				for (int p : done) {
					int fid = ForegroundHelper.getForegroundId();
					// the plugin id is kept in the upper 16 bits
					if (fid >>> 16 == p) {
						Activity host_act = ForegroundHelper.getHostActivity();
						if (host_act != null) {
							host_act.finish();
						}
					}

					PluginEntry pe = ForePluginManager.getInstance().removePlugin(p);
					if (pe != null) {
						try {
							// Teardown errors are swallowed so the remaining ids are still
							// removed.
							pe.plugin.onDestroy();
						} catch (Exception ex) {
							// ignore
						}
						String tmp = "xx delete plugin:" + pe.id;
					}
					donePids += p;
					donePids += "\n";
				}
				System.gc();
				if (QQSecureApplication.isDebug()) {
					donePids = "下列插件包发生变化：\n" + donePids;
					service.getApplicationContext();
					donePids += "它(们)将被替换";
				}
			}
			if (toreload.size() > 0) {
				Intent bi = new Intent("com.tencent.qqpimsecureglobal.server.back.BackEngine");
				bi.setPackage(service.getPackageName());
				// Command 9 carries the reload list under p.i.l.
				bi.putExtra("b.s.st.id", 9);
				bi.putIntegerArrayListExtra("p.i.l", toreload);
				service.startService(bi);
			}
		}
	}

	private class PreloadTask implements Runnable {

		@Override
		public void run() {
			// The manager is initialized before its preload list is read; each listed plugin loads
			// in order, and a failure affects only its own log string.
			ForePluginManager.init();
			ArrayList<IPiInfo> load_list = ((ForePluginManager) ForePluginManager.getInstance()).getPreloadList();
			if (load_list != null) {
				for (IPiInfo pi : load_list) {
					if (ForePluginManager.getInstance()
							.loadPlugin(pi.id) != null) {
						String tmp = "load preload plugin(" + pi.id + ") success";
					} else {
						String tmp = "load preload plugin(" + pi.id + ") failed";
					}
				}
			}
		}
	}

}
