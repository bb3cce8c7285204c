/*
 * Runs the antivirus screen: it builds a header, a main panel and a result panel, starts and stops
 * scans through ThreatChecker, and turns engine reports into progress, counters and scan-animation
 * states. Engine messages go through scanCallback into ScanHandler, which feeds phase/value pairs
 * to updateProgress. updateProgress maps them onto the percentage ranges from initProgressRanges
 * and may start a Timer that posts small increments through progressHandler. The handlers share
 * the scanning, progress, count and scanMode fields with the click and lifecycle code. A
 * ScanReceiver is attached between onCreate/onResume and onPause and reacts to UI-update and scan
 * start/end broadcasts. One-tap cleanup deletes files and opens uninstall screens on a worker
 * thread, then posts CLEAR_END to close the removing dialog.
 */
package com.tencent.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.AppResources;
import com.tencent.util.FileUtil;
import com.tencent.components.CommonDialog;
import com.tencent.components.LoadingDialog;
import com.tencent.qqpimsecureglobal.uilib.components.ProgressView;
import com.tencent.components.QScanBackView;
import com.tencent.components.QScanView;
import com.tencent.components.ScanModeView;
import com.tencent.menu.ButtonItem;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.WeSecure;
import com.tencent.ui.notification.NetworkNotifier;
import com.tencent.ui.activity.ActivityStack;
import com.tencent.ui.activity.ScanResultActivity;
import com.tencent.viruskiller.ScanMessageHandler;
import com.tencent.viruskiller.ThreatChecker;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.entity.ReportUploader;
import com.tencent.viruskiller.model.ScanItem;
import com.tencent.viruskiller.model.ScanProgressRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every tagged button and layout uses this class as its click listener, and onClick picks the
 * action from the view's Integer tag.
 */
public class AntiVirusView extends MainFrame implements View.OnClickListener {
	/**
	 * These are "what" codes for progressHandler, not view tags. CLEAR_WHAT reruns onResume after
	 * a cache record is dropped, and CLEAR_END closes the removing dialog.
	 */
	private final static int CLEAR_WHAT = 1;
	private final static int CLEAR_END = 2;
	
	/**
	 * View tags read by onClick. CLEANALL shares the value 2 with CLEAR_END without conflict,
	 * because one is matched against view tags and the other against handler message codes.
	 */
	private final static int CLEANALL = 2;//清空所有
	private final static int STOP = 3;//停止
	private final static int SCAN = 1;//扫描
	private final static int SHOWMODEL = 4;//显示模式框
	private final static int CONFIRM_OK = 8;//确认框确定键
	private final static int CONFIRM_CANCEL = 9;//确认框取消键
	private final static int RESCAN = 10;//重新扫描键
	
	
	/**
	 * Message code for timer ticks; arg1 carries the progress value the tick wants to reach.
	 */
	private final static int INFO_SCAN_CONT = 0;
	
	private Button scanButton;
	private LinearLayout headView;
	private LinearLayout mainView;
	private FrameLayout threatView;
	private Button stopButton = null;
	private Button cleanAllButton = null;
	private Button rescanButton = null;
	private TextView versionView;
	private View cleanAllLayout = null;
	
	private ProgressView progressBar;
	private QScanView scanView;
	private ImageView updateNewIcon;
	
	private QScanBackView scanBackView;
	
	private CommonDialog confirmDialog = null;
	
	private TextView scanStatusView;
	private TextView lastScanInfoView;
	private TextView updateInfoView;
	private TextView scanDetailView = null;
	private TextView itemCountView = null;
	private TextView cautionCountView = null;
	private TextView dangerCountView = null;
	private LinearLayout progressLayout = null;
	/**
	 * Holds the range timer currently running. It is cancelled when a range reaches 100, when
	 * progress sits at the range's pause value, or just before a new timer replaces it.
	 */
	private Timer progressTimer;
	/**
	 * 1 and 2 select the fast and full texts in refreshModeText, and 2 also selects the longer
	 * range table. 0 means no known mode.
	 */
	private int scanMode = 0;
	/**
	 * A value of -1 or any value <= 0 means no scan has ever run; buildLastScanText and
	 * updateScanResultState both test for <= 0.
	 */
	private long lastScanTime = -1;
	/**
	 * Set to false by a manual stop, which adds the "unfinished" suffix to the last-scan text.
	 */
	private boolean lastScanFinished = true;
	/**
	 * While true, refreshState does nothing and the back key asks before stopping the scan.
	 */
	private boolean scanning = false;
	/**
	 * Passed to every back-view state update; it comes from the stored cloud status (0 means
	 * active) or from engine message 10.
	 */
	private boolean backStateActive = false;
	/**
	 * Percentage from 0 to 100. onProgressMessage only ever raises it, and resets happen only
	 * through setProgress(0) at scan start.
	 */
	private int progress = 0;
	/**
	 * Stays -1 until an engine phase message with arg1 0 or 1 arrives. It then chooses range 4 or
	 * range 7 for phase 2.
	 */
	private int scanType = -1;
	private int detectedCount = 0;
	private int dangerCount = 0;
	private int cautionCount = 0;
	/**
	 * Maps range keys to percentage spans of the bar. It is rebuilt on every scan start, because
	 * the table depends on scanMode.
	 */
	private SparseArray<ScanProgressRange> progressRanges = new SparseArray<ScanProgressRange>();
	
	private ScanReceiver scanReceiver;
	private LoadingDialog progressDialog;
	
	private RelativeLayout modeSelectLayout;
	private TextView modeText;
	private RelativeLayout resultSelectLayout;
	private TextView resultModeText;
	
	private LinearLayout jumpDealLayout = null;
	private ImageView lineImage = null;
	
	/**
	 * Only stores the context; all views are inflated later in onCreate and onInitViews.
	 */
	public AntiVirusView(Context context) {
		mContext = context;
	}
	
	/**
	 * The engine is initialised before the receiver is registered, and both panels are bound
	 * before being added. refreshState runs last because it writes to views from all three panels,
	 * including the ones bound in bindThreatViews.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ThreatChecker checker = ThreatChecker.getInstance(mContext);
		checker.init();
		registerReceiver();
		headView = (LinearLayout) AppResources.getInstance().inflate(
				R.layout.layout_antivirus_head_view, null);
		bindHeadViews();
		mainView = (LinearLayout) AppResources.getInstance().inflate(
				R.layout.layout_antivirus_view, null);
		bindMainViews();
		addContentView(mainView);
		addInfoView(headView);
		
		refreshState();
	}
	
	/**
	 * refreshState skips its work during a scan, so coming back mid-scan leaves the live counters
	 * alone.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// registered again after a pause
		if (scanReceiver == null) {
			registerReceiver();
		}
		// 刷新页面
		refreshState();
	}

	/**
	 * unregisterReceiver clears scanReceiver, which is what makes onResume register a fresh one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
	}
	
	/**
	 * Only the first KEYCODE_BACK event of a press is handled; auto-repeats and other keys return
	 * false and are left to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return handleBackPress();
		}
		return false;
	}
	
	/**
	 * Returns true to consume the back press. While scanning it shows the stop confirmation, or
	 * does nothing if that dialog is already open.
	 */
	public boolean handleBackPress() {
		// 在扫描过程中，返回键弹出提示框
		if (scanning) {
			if (confirmDialog != null && confirmDialog.isShowing()) {
				return true;
			} else {
				confirmDialog = createConfirmDialog(
						AppResources.getInstance().getString(R.string.ok),
						CONFIRM_OK,
						AppResources.getInstance().getString(R.string.cancel),
						CONFIRM_CANCEL,
						AppResources.getInstance().getString(R.string.anti_scan_stop_info));
				showConfirmDialog();
				return true;
			}
		} else {
			// Outside a scan, the app exits when this activity is the only one on the stack. The
			// method still returns false so normal back handling goes on.
			if (ActivityStack.hasSingleActivity()
					&& ActivityStack.getTopActivityName().equals(
							"com.tencent.ui.activity.AntiVirusActivity")) {
				// 如果只剩一个AntiVirusActivity，则关闭应用程序
				WeSecure.exit();
			}
		}
		return false;
	}
	
	/**
	 * The status text starts invisible and is shown only when ACTION_SCAN_START arrives.
	 */
	private void bindHeadViews() {
		scanView = (QScanView) headView.findViewById(R.id.scan_view_anime);
		scanBackView = (QScanBackView) headView
				.findViewById(R.id.scan_backview_anime);
		lastScanInfoView = (TextView) headView
				.findViewById(R.id.anti_last_scan_info);
		scanStatusView = (TextView) headView
				.findViewById(R.id.anti_scan_status);
	    
		versionView = (TextView) headView.findViewById(R.id.anti_version);
		scanStatusView.setVisibility(View.INVISIBLE);
		scanView.setOrientation(QScanView.VERTICAL);
		versionView.setText("version: "
				+ ReportUploader.getVersionName(mContext));
	}
	/**
	 * The removing dialog is created once here and reused by every cleanup; setCancelable(false)
	 * keeps it up until CLEAR_END dismisses it.
	 */
	private void bindMainViews() {
		scanButton = (Button) AppResources.findView(mainView,
				R.id.anti_btn_scan);
		scanButton.setOnClickListener(this);
		scanButton.setTag(SCAN);
		
		progressDialog = new LoadingDialog(mContext, AppResources
				.getInstance().getString(R.string.removing));
		progressDialog.setCancelable(false); // 包括按返回键，不消失
        
		updateInfoView = (TextView) AppResources.findView(mainView,
				R.id.anti_tv_update_info);
		
		modeSelectLayout = (RelativeLayout) AppResources.findView(mainView,
				R.id.anti_rl_seletct);
		modeSelectLayout.setTag(SHOWMODEL);
		modeSelectLayout.setOnClickListener(this);
		
		modeText = (TextView) AppResources.findView(mainView,
				R.id.anti_mode_seletct);
		
		updateNewIcon = (ImageView) AppResources.findView(mainView,
				R.id.iv_update_has_new);
	}
	
	/**
	 * The threat panel is inflated and bound before super.onInitViews, so it is already set as the
	 * back view when the parent runs.
	 */
	@Override
	public void onInitViews() {
		threatView = (FrameLayout) AppResources.getInstance().inflate(
				R.layout.layout_antivirus_thr_view, null);
		bindThreatViews();
		setBackView(threatView);

		super.onInitViews();
	}
	
	/**
	 * Pushes the same state to both the back view and the scan animation; the back view also
	 * receives the current cloud flag.
	 */
	private void updateScanState(int viewState) {
		scanBackView.upDateBackState(viewState, backStateActive);
		
		scanView.upDateScanState(viewState);
	}

	/**
	 * Order matters here. loadScanState fills the counts and time from settings and cache,
	 * refreshCounters shows them, and updateScanResultState then picks the back state and switches
	 * to the result layout.
	 */
	private void refreshState() {
		if (!scanning) {
			loadScanState();
			refreshCounters();
			updateUpdateInfo();
			updateScanResultState();
		}
	}
	/**
	 * jumpDealLayout starts with tag -1, which onClick ignores. It only opens the results page
	 * after showResultLayout sets its tag to 0.
	 */
	private void bindThreatViews() {
		progressBar = (ProgressView) AppResources.findView(threatView,
				R.id.anti_pro_go);
		progressBar.setBackgroundColor(AppResources.getInstance().getColor(
				R.color.main_progressbar_bg_color));
		progressBar.setForegroundColor(AppResources.getInstance().getColor(
				R.color.main_progressbar_fore_color));
		scanDetailView = (TextView) AppResources.findView(threatView,
				R.id.anti_tv_scan_detail);
		itemCountView = (TextView) AppResources.findView(threatView,
				R.id.anti_tv_item_cont);
		cautionCountView = (TextView) AppResources.findView(threatView,
				R.id.anti_tv_caution_count);
		dangerCountView = (TextView) AppResources.findView(threatView,
				R.id.anti_tv_danger_count);
		progressLayout = (LinearLayout)AppResources.findView(threatView, R.id.anti_ll_progress);
		stopButton = (Button) AppResources.findView(threatView, R.id.anti_btn_stop);
		stopButton.setTag(STOP);
		stopButton.setOnClickListener(this);
		lineImage = (ImageView) AppResources.findView(threatView, R.id.img_line);
		
		cleanAllButton = (Button) AppResources.findView(threatView, R.id.anti_btn_cleanall);
		cleanAllButton.setTag(CLEANALL);
		cleanAllButton.setOnClickListener(this);
		
		rescanButton = (Button) AppResources.findView(threatView, R.id.anti_btn_rescan);
		rescanButton.setTag(RESCAN);
		rescanButton.setOnClickListener(this);
		
		cleanAllLayout = AppResources.findView(threatView, R.id.clean_all_ll);
		jumpDealLayout = (LinearLayout)AppResources.findView(threatView, R.id.anti_ll_jump_deal);
		jumpDealLayout.setOnClickListener(this);
		jumpDealLayout.setTag(-1);
		
		resultSelectLayout = (RelativeLayout) AppResources.findView(threatView,
				R.id.anti_rl_result_seletct);
		resultSelectLayout.setTag(SHOWMODEL);
		resultSelectLayout.setOnClickListener(this);
		
		resultModeText = (TextView) AppResources.findView(threatView,
				R.id.anti_mode_result_seletct);
	}
	
	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. Tag -1 falls into default, so clicks on jumpDealLayout
		// during a scan do nothing.
		Integer type = (Integer) v.getTag();
		if (type != null) {
			switch (type) {
			// startScan resets the counters and starts the engine first. After that the bar is
			// zeroed, the ranges are rebuilt for the current scanMode, and the progress field is
			// reset to 0 so later updates can climb from the start.
			case SCAN: {
				startScan();
				scanView.startTranslateAnimation();
				progressBar.setProgress(0f);
				initProgressRanges();
				showBackView(true);
				setProgress(0);
			}
				break;
			// Tag 0 is set on jumpDealLayout only in the result layout; it opens
			// ScanResultActivity with PAGE_ID 3.
			case 0:
				Intent intent = new Intent(mContext, ScanResultActivity.class);
				intent.putExtra("PAGE_ID", 3);
				mContext.startActivity(intent);
				break;
			case CLEANALL:
				cleanAll();
				break;
			// Builds a fresh dialog every time; its buttons carry the CONFIRM_OK and
			// CONFIRM_CANCEL tags, which come back into this method.
			case STOP:
				confirmDialog = createConfirmDialog(
						AppResources.getInstance().getString(R.string.ok),
						CONFIRM_OK,
						AppResources.getInstance().getString(R.string.cancel),
						CONFIRM_CANCEL,
						AppResources.getInstance().getString(R.string.anti_scan_stop_info));
				showConfirmDialog();
				break;
			case SHOWMODEL:
				// ScanModeView reports the chosen mode through modeHandler with what codes 1001 or
				// 1002.
				ScanModeView mScanModeView = new ScanModeView(mContext, modeHandler, scanMode);
				mScanModeView.showDialog();
				break;
			// doStop runs before the dialog is dismissed; dismissConfirmDialog also clears the
			// reference.
			case CONFIRM_OK:
				doStop();
				dismissConfirmDialog();
				break;
			case CONFIRM_CANCEL:
				dismissConfirmDialog();
				break;
			case RESCAN:{
				startScan();
				scanView.startTranslateAnimation();
				progressBar.setProgress(0f);
				initProgressRanges();
				showBackView(true);// 显示
				setProgress(0);
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 一键清除功能
	 */
	private void cleanAll() {
		// The dialog is shown on the calling thread, and the deletion and uninstall work runs on a
		// new thread. CLEAR_END is posted at the end of removeInfectedFiles, so the dialog closes
		// before the uninstall screens are launched.
		showRemovingDialog();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 删除文件
				removeInfectedFiles();
				// 卸载应用程序
				uninstallPackages();
			}
		}).start();
	}
	
	/**
	 * 删除所有感染和可疑文件
	 */
	private void removeInfectedFiles() {
		// 删除文件操作
		boolean deleteStatus = false;
		// Only entries of kind 2 are deleted by path. A cache record is removed only if its file
		// was actually deleted, and a single ACTION_UPDATEUI broadcast is sent only when at least
		// one deletion succeeded.
		List<ScanItem> allResults = VirusRecordCache.getInstance().getAll();
		if (allResults != null) {
			for (ScanItem item : allResults) {
				boolean deleted = false;
				if (item.entity.kind == 2) {
					// 删除文件
					deleted = FileUtil.deleteFile(item.entity.filePath);
				}
				if (deleted) {
					deleteStatus = true;
					// 删除缓存记录
					VirusRecordCache.getInstance().remove(item.getKey());
				}
			}
			if (deleteStatus) {
				// 数据有变化，删除成功的文件涉及到UI变化
				Intent intent = new Intent(ScanReceiver.ACTION_UPDATEUI);
				mContext.sendBroadcast(intent);
			}
		}

		// Runs even when the cache returns null, so the removing dialog is always dismissed.
		notifyCleanDone();
	}

	/**
	 * Posting to progressHandler moves the dialog dismissal off the worker thread and onto the
	 * handler's looper.
	 */
	private void notifyCleanDone() {
		Message uiClearMsg = new Message();
		uiClearMsg.what = CLEAR_END;
		progressHandler.sendMessage(uiClearMsg);// 通知清除操作完成
	}
	
	/**
	 * Every entry that is not kind 2 is treated as an app and its package name is used. Records
	 * are not removed here, so a cached app stays listed until something else clears it.
	 */
	private void uninstallPackages() {
		// 卸载应用程序
		List<ScanItem> allResults = VirusRecordCache.getInstance().getAll();
		if (allResults != null) {
			// Starts one system uninstall screen for every cached app; files have no package.
			for (ScanItem item : allResults) {
				if (item.entity.kind == 2) {
					continue;
				}
				Uri packageUri = Uri
						.parse("package:" + item.entity.packageName);
				Intent deleteIntent = new Intent(Intent.ACTION_DELETE,
						packageUri);
				mContext.startActivity(deleteIntent);
			}
		}
	}
	
	/**
	 * lastScanFinished is cleared before updateScanResultState, because that call goes through
	 * showResultLayout to refreshLastScanText, which then adds the unfinished suffix.
	 * showResultLayout already sets scanning to false before it is set again here. The engine is
	 * told to stop last.
	 */
	private void doStop() {
		// 用户手动终止了扫描过程并不代表上次扫描完成了
		lastScanFinished = false;
		updateScanResultState();
		updateUpdateInfo();
		scanView.stopTranslateAnimation();
		scanning = false;
		resetProgressAfterStop();
		
		// 通知引擎停止扫描
		ThreatChecker.getInstance(mContext).stopScan();
	}
	
	/**
	 * 停止扫描后重置进度
	 */
	private void resetProgressAfterStop(){
		// Value 100 moves the current range to its end and cancels any range timer. In full mode,
		// phase 1 uses range 5, or range 6 once progress has passed 75; other modes use range 2.
		// The mapped value that is returned is not used here.
		if(scanMode == 2) {
			updateProgress(1, 100);
		} else {
			updateProgress(0, 100);
		}
	}
	
	/**
	 * 显示确认对话框
	 */
	private void showConfirmDialog() {
		// Does nothing when there is no dialog or it is already showing.
		if (confirmDialog != null && !confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}
	
	/**
	 * The reference is cleared even if the dialog was already hidden, so the next stop request
	 * builds a new dialog.
	 */
	private void dismissConfirmDialog() {
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
	}
	
	/**
	 * 创建确定/取消对话框
	 */
	private CommonDialog createConfirmDialog(String okText, int okViewId, String cancelText,
											 int cancelViewId, String contentText) {
		// Both buttons use this view as their listener, and their tags carry the action codes back
		// into onClick. Cancel is added to the list before ok.
		List<ButtonItem> buttons = new ArrayList<ButtonItem>(2);
		ButtonItem okButton = new ButtonItem(okText,
				2, this);
		okButton.setTag(okViewId);
		
		ButtonItem cancleButton = new ButtonItem(cancelText,
				2, this);
		cancleButton.setTag(cancelViewId);

		buttons.add(cancleButton);
		buttons.add(okButton);
		
		return new CommonDialog(mContext, buttons, contentText);
	}
	
	/**
	 * Appends the engine's local version to the update label text.
	 */
	private void updateUpdateInfo() {
		ThreatChecker engine = ThreatChecker.getInstance(mContext);
		updateInfoView.setText(AppResources.getInstance().getString(R.string.anti_btn_tx_up_local)
				+ engine.getVersion(mContext));
	}
	
	/**
	 * Counters and scanType are reset and the start time is recorded. The back view stays inactive
	 * until engine message 10 reports cloud status, and refreshCounters shows zeros before the
	 * engine begins. showScanningLayout then sets scanning to true.
	 */
	private void startScan() {
		detectedCount = 0;
		dangerCount = 0;
		cautionCount = 0;
		scanType = -1;
		lastScanTime = System.currentTimeMillis();
		backStateActive = false;
		refreshCounters();
		// 开始扫描
		ThreatChecker checker = ThreatChecker.getInstance(mContext);
		// 传递一个回调句柄进去
		checker.startScan(scanCallback, scanMode);
		// 更新UI
		updateScanState(QScanView.SCAN_INSTALL_PKG);
		showScanningLayout();
	}
	
	/**
	 * Saves the mode to settings before updating the field and the mode label, so the choice
	 * survives a reload through loadScanState.
	 */
	private void setScanMode(int mode) {
		CommonSettings.getInstance().setScanMode(mode);
		scanMode = mode;
		refreshModeText();
	}
	
	/**
	 * 读取上次扫描结果统计
	 */
	private void loadScanState() {
		// Caution and danger counts are recounted from the cache, while detectedCount comes from
		// the stored total. A stored mode <= 0 becomes 1; for example, a stored 0 loads as fast
		// mode.
		long time = CommonSettings.getInstance().getLastScanTime();
		int mode = CommonSettings.getInstance().getScanMode();
		int count = CommonSettings.getInstance().getLastScanCont();
		// 扫描结果
		countScanResults();
		// 云引擎状态
		backStateActive = CommonSettings.getInstance().getCloudStatus() == 0;
		// 之前扫描是否完成
		lastScanFinished = CommonSettings.getInstance().getLastScanFinish();
		// 应用数据
		scanMode = (mode <= 0) ? 1 : mode;
		detectedCount = count;
		lastScanTime = time;
		lastScanInfoView.setVisibility(View.VISIBLE);
		// UI显示
		refreshModeText();
		refreshLastScanText();
	}
	
	/**
	 * 缓存中可疑/感染文件的个数
	 */
	public void countScanResults() {
		// 重置统计信息
		cautionCount = 0;
		// Only active or pending items are counted. Type 2 or 3 counts as caution, type 1 as
		// danger, and other types are ignored; for example, active items of types 1, 3 and 4 give
		// danger 1 and caution 1. The list is assumed to be non-null.
		dangerCount = 0;
		List<ScanItem> allItems = VirusRecordCache.getInstance().getAll();
		if (allItems.size() > 0)
			for (ScanItem item : allItems) {
				if (item.isActive() || item.isPending()) {
					if (item.entity.type == 2
							|| item.entity.type == 3) {
						cautionCount++;
					} else if (item.entity.type == 1) {
						dangerCount++;
					}
				}
			}
	}
	
	/**
	 * 扫描模式
	 */
	private void refreshModeText() {
		// Any mode other than 1 or 2 is reset to 0 and blanks only the main label; the result
		// label keeps its previous text.
		if (scanMode == 1) {
			modeText.setText(AppResources.getInstance().getString(R.string.anti_scan_mode_info_mode_fast_scan));
			if (resultModeText != null) {
				resultModeText.setText(AppResources.getInstance().getString(R.string.anti_scan_mode_info_mode_fast_scan));
			}
		} else if (scanMode == 2) {
			modeText.setText(AppResources.getInstance().getString(R.string.anti_scan_mode_info_mode_full_scan));
			if (resultModeText != null) {
				resultModeText.setText(AppResources.getInstance().getString(R.string.anti_scan_mode_info_mode_full_scan));
			}
		} else {
			scanMode = 0;
			modeText.setText("");
		}
	}
	
	/**
	 * 显示扫描结果
	 */
	private void updateScanResultState() {
		// Danger outranks caution: with caution 3 and danger 0 the state is SCAN_OVER_CATION, but
		// any danger gives SCAN_OVER_DANGER. With no threats, the state is SCAN_NEVER when no scan
		// time was stored and SCAN_OVER_SAFE otherwise. Both paths switch to the result layout.
		if (cautionCount + dangerCount > 0) {
			if (dangerCount > 0) {
				scanBackView.upDateBackState(QScanBackView.SCAN_OVER_DANGER,
										backStateActive);
			} else {
				scanBackView.upDateBackState(QScanBackView.SCAN_OVER_CATION,
										backStateActive);
			}
			showBackView(false);
			showResultLayout();
		} else {
			hideBackView(true);
			showResultLayout();
			if (lastScanTime <= 0) {
				scanBackView.upDateBackState(QScanBackView.SCAN_NEVER, backStateActive);
			} else {
				scanBackView.upDateBackState(QScanBackView.SCAN_OVER_SAFE, backStateActive);
			}
		}
	}
	
	/**
	 * Also clears scanning and plays the count animation for the full current counts, as if they
	 * had risen from zero.
	 */
	private void showResultLayout(){
		progressLayout.setVisibility(View.GONE);
		resultSelectLayout.setVisibility(View.VISIBLE);
		cleanAllLayout.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.INVISIBLE);
		lineImage.setVisibility(View.INVISIBLE);
		jumpDealLayout.setTag(0);
		
		refreshLastScanText();
		lastScanInfoView.setVisibility(View.VISIBLE);
		scanning = false;
		animateCounts(cautionCount, dangerCount);
	}
	/**
	 * This is the only place that sets scanning to true. The last-scan text is refreshed but
	 * hidden until the result layout shows it again.
	 */
	private void showScanningLayout(){
		progressLayout.setVisibility(View.VISIBLE);
		resultSelectLayout.setVisibility(View.GONE);
		cleanAllLayout.setVisibility(View.GONE);
		stopButton.setVisibility(View.VISIBLE);
		lineImage.setVisibility(View.VISIBLE);
		jumpDealLayout.setTag(-1);
		
		refreshLastScanText();
		lastScanInfoView.setVisibility(View.INVISIBLE);
		scanning = true;
	}
	
	/**
	 * 显示当前扫描项
	 */
	private void setScanDetail(String name) {
		// Callers pass only non-null paths.
		scanDetailView.setText("" + name);
	}
	
	/**
	 * 刷新统计数字
	 */
	private void refreshCounters() {
		// The item count is capped at display length; for example, 12345 is shown as "9999+".
		// Caution and danger numbers turn yellow or red only when they are above zero.
		String strText = "";
		// 只显示前4位(包括万)
		if (detectedCount > 9999) {
			strText += "9999+";
		} else {
			strText += detectedCount;
		}
		itemCountView.setText(strText);

		if (cautionCount > 0) {
			cautionCountView.setTextColor(AppResources.getInstance().getColor(R.color.scan_yellow_text));
		} else {
			cautionCountView.setTextColor(AppResources.getInstance().getColor(R.color.scan_item_color));
		}
		if (dangerCount > 0) {
			dangerCountView.setTextColor(AppResources.getInstance().getColor(R.color.scan_red_text));
		} else {
			dangerCountView.setTextColor(AppResources.getInstance().getColor(R.color.scan_item_color));
		}
		cautionCountView.setText("" + (cautionCount));
		dangerCountView.setText("" + (dangerCount));
	}
	
	/**
	 * Converts the 0–100 percentage into the 0–1 fraction that ProgressView takes; for example, 45
	 * becomes 0.45.
	 */
	private void updateProgressBar() {
		float per = progress / (float) 100;
		progressBar.setProgress(per);
	}
	
	/**
	 * 刷新上次扫描结果的文字信息
	 */
	private void refreshLastScanText() {
		// The unfinished suffix is appended after the relative-time text.
		if (lastScanFinished) {
			lastScanInfoView.setText(buildLastScanText());
		} else {
			lastScanInfoView.setText(buildLastScanText()+AppResources.getInstance().getString(R.string.anti_scan_last_unfinished));
		}
	}
	
	/**
	 * Sorts the time since the last scan into buckets: under one hour, under 24 hours (yesterday
	 * or today), under 365 days (a day count), and longer (also a day count). For example, 3 days
	 * and 5 hours gives days = 3 and the plural format. The 365-day bound is cast to long because
	 * 31,536,000,000 ms does not fit in an int.
	 */
	private String buildLastScanText() {
		String prevText = null;
		long prevScanTime = lastScanTime;
		long interval = System.currentTimeMillis() - prevScanTime;
		boolean isFirstScan = false;
		
		// 	从未扫描
		if (prevScanTime <= 0) {
			prevText = AppResources.getInstance().getString(R.string.anti_scan_last_scan);
			isFirstScan = true;
		}
        // 一天之内
		else if (interval < 3600 * 1000) {//1小时内
			prevText = AppResources.getInstance().getString(R.string.anti_scan_last_just_now);
        }else if(interval <24* 3600 * 1000){
        	if(isYesterday(prevScanTime, System.currentTimeMillis())){
        		prevText =AppResources.getInstance().getString(R.string.anti_scan_last_yesterday);
        	}else{
        		prevText =AppResources.getInstance().getString(R.string.anti_scan_last_today);
        	}
		}
		else if(interval < (long)365*24*3600*1000){//一年内
			int days = (int)(interval /(24*3600 * 1000));
			// Exactly one whole day uses the singular string; every other count, including 0, uses
			// the plural format with interval / 86,400,000.
			if (days == 1){
				prevText = String.format(AppResources.getInstance().getString(R.string.anti_scan_last_day), days);
			} else {
				prevText = String.format(AppResources.getInstance().getString(R.string.anti_scan_last_days), interval / (24 * 3600 * 1000));
			}
		}
		else {//一年以上
			prevText = String.format(AppResources.getInstance().getString(R.string.anti_scan_last_days), interval / (24 * 3600 * 1000));
		}

		String strReturn = "";
		// When no scan was ever run, the "never" string is returned by itself and the prevText
		// built above is not used.
		if (isFirstScan) {
			strReturn = AppResources.getInstance().getString(R.string.anti_scan_last_scan_never);
		} else {
			String prefixText = AppResources.getInstance().getString(R.string.anti_scan_last_scan);
			StringBuilder infoBuilder = new StringBuilder(prefixText);
			if (prevText != null) {
				infoBuilder.append(prevText);
			}
			strReturn = infoBuilder.toString();
		}
		return strReturn;
	}
	/**
     *判断上次扫描时间是否为昨天
     **/
	@SuppressWarnings("deprecation")
	private boolean isYesterday(long prevTime,long nowTime){
		// Compares the weekday of prevTime plus 24 hours with today's weekday, using the default
		// time zone. It is only called for gaps under 24 hours; for example, a scan Monday 23:00
		// checked Tuesday 08:00 gives Tuesday both times, so it counts as yesterday.
		return new Date(prevTime+(long)24*3600*1000).getDay() == new Date(nowTime).getDay();
	}
	
	/**
	 * 统计数字变化的动画
	 */
	private void animateCounts(int deltaCaution, int deltaDanger) {
		// Each counter pops from half to one-and-a-half size around its centre over one second
		// with an overshoot, and does not stay scaled afterwards. Counters whose delta is zero or
		// negative are left still.
		if (deltaCaution > 0) {
			ScaleAnimation mScaleAnimationCaution = new ScaleAnimation(.5f,
					1.5f, .5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			mScaleAnimationCaution.setDuration(1000); // duration
			mScaleAnimationCaution.setRepeatCount(0); // repeater
			mScaleAnimationCaution.setFillAfter(false);
			mScaleAnimationCaution.setInterpolator(new OvershootInterpolator());
			cautionCountView.setAnimation(mScaleAnimationCaution);
			mScaleAnimationCaution.start();
		}

		if (deltaDanger > 0) {
			ScaleAnimation mScaleAnimationDanger = new ScaleAnimation(.5f,
					1.5f, .5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mScaleAnimationDanger.setDuration(1000); // duration
			mScaleAnimationDanger.setRepeatCount(0); // repeater
			mScaleAnimationDanger.setFillAfter(false);
			mScaleAnimationDanger.setInterpolator(new OvershootInterpolator());
			dangerCountView.setAnimation(mScaleAnimationDanger);
			mScaleAnimationDanger.start();
		}
	}
	
	/**
	 * Keys 1 and 0 cover the first spans (0–5, 6–10) and key 2 the main file span. Fast mode
	 * stretches key 2 to 70 and ends with key 4. Full mode splits the bar into keys 2, 4, 5, 6 and
	 * 7 up to 100, which leaves 51–60 and 76–80 uncovered. The extra arguments on some ranges set
	 * the timer tick and the value where the timer pauses.
	 */
	void initProgressRanges() {
		if (progressRanges != null) {
			if (progressRanges != null) {
				progressRanges.clear();
			}
			progressRanges.put(1,
					new ScanProgressRange(0, 5));
			progressRanges.put(0,
					new ScanProgressRange(6, 10));
			if (scanMode != 2) {
				progressRanges.put(2,
						new ScanProgressRange(11, 70));
				progressRanges
						.put(4,
								new ScanProgressRange(71, 90, 0.5f, 89));
			} else {
				progressRanges.put(2,
						new ScanProgressRange(11, 40));
				progressRanges
						.put(4,
								new ScanProgressRange(41, 50, 0.5f, 49));
				progressRanges.put(5,
								new ScanProgressRange(61, 75, 1f));
				progressRanges.put(6,
								new ScanProgressRange(81, 90, 1f));
				progressRanges
						.put(7,
								new ScanProgressRange(91, 100, 0.5f, 99));
			}
		}
	}

	/**
	 * 更新扫描进度，没有对应的进度区间时原样返回传入值
	 */
	int updateProgress(int nPhase, int nValue) {
		// Phases map to range keys: 0 to 2, 1 to 5 (or 6 once progress reaches 5's end), 2 to 4 or
		// 7 depending on scanType, 3 to 1, and 4 to 0. The progress field is not changed here;
		// callers pass the result on to onProgressMessage.
		ScanProgressRange mapRange = null;
		int nProValue = getProgress();
		switch (nPhase) {
		case 0:
			mapRange = progressRanges.get(2);
			break;
		case 1:
			mapRange = progressRanges.get(5);
			if (mapRange != null) {
				if (nProValue >= mapRange.endValue) {
					mapRange = progressRanges.get(6);
				}
			}
			break;
		case 2:
			if (scanType == 0) {
				mapRange = progressRanges.get(4);
			} else if (scanType == 1) {
				mapRange = progressRanges.get(7);
			}
			break;
		case 3:
			mapRange = progressRanges.get(1);
			break;
		case 4:
			mapRange = progressRanges.get(0);
			break;
		default:
			break;
		}
		if (mapRange != null) {
			// Value 0 only lifts progress up to the start of the range. Value 100 jumps to the end
			// and stops the timer; for example, phase 0 in fast mode returns 70.
			if (nValue == 0) {
				if (nProValue < mapRange.startValue) {
					nProValue = mapRange.startValue;
				}
			} else {
				if (nValue == 100) {
					nProValue = mapRange.endValue;
					if(progressTimer != null){
						progressTimer.cancel();
					}
				} else if (nValue > 0) {
					if (nProValue < mapRange.startValue) {
						nProValue = (int) (nProValue +  nValue
								* mapRange.stepValue);
					} else {
						nProValue = (int) (mapRange.startValue +  nValue
								* mapRange.stepValue);
					}
				} else {
					if (nProValue < mapRange.startValue) {
						nProValue = mapRange.startValue;
						if (progressTimer != null) {
							progressTimer.cancel();
						}
						progressTimer = scheduleProgressTimer(mapRange);
					} else if (nProValue == mapRange.pauseValue) {
						if (progressTimer != null) {
							progressTimer.cancel();
						}
					}
				}
			}
			// Results never pass the range end.
			if (nProValue > mapRange.endValue) {
				nProValue = mapRange.endValue;
			}
			nValue = nProValue;
		}
		// With no matching range, the input comes back unchanged; for example, phase 2 before
		// scanType is known returns -1, which onProgressMessage ignores because it is not higher.
		return nValue;
	}
	
	/**
	 * The first tick runs immediately and then repeats at the range's interval on the Timer
	 * thread. Each tick asks for progress + 1, capped at the pause value if there is one,
	 * otherwise at the end. Nothing is posted when the cap is already reached; for example, at 89
	 * with pause 89 the timer keeps running but stays silent.
	 */
	private Timer scheduleProgressTimer(final ScanProgressRange mapRange) {
		Timer tempTimer = new Timer();
		tempTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int nValue = getProgress() + 1;
				if ((mapRange.pauseValue > 0) && (nValue >= mapRange.pauseValue)) {
					nValue = mapRange.pauseValue;
				} else if (nValue >= mapRange.endValue) {
					nValue = mapRange.endValue;
				}
				if (nValue > getProgress()) {
					Message msg = new Message();
					msg.what = INFO_SCAN_CONT;
					msg.arg1 = nValue;
					progressHandler.sendMessage(msg);
				}
			}
		}, 0, (long) (mapRange.intervalSeconds * 1000));
		return tempTimer;
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	

	/**
	 * Once progress is 100 it is frozen. Lower or equal values do not move it, but the bar is
	 * redrawn either way.
	 */
	private void onProgressMessage(int newProgress) {
		if(getProgress()==100){
		  return;
		}
		if(getProgress() < newProgress) {
			setProgress(newProgress);
		}
	  updateProgressBar();
	}
	/**
	 * Receives the mode chosen in ScanModeView: 1001 sets fast mode (1) and 1002 sets full mode
	 * (2). The choice is saved through setScanMode.
	 */
	public final Handler modeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				setScanMode(1);
				break;
			case 1002:
				setScanMode(2);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/*
	 * 页面更新UI的广播接收器
	 */
	private final class ScanReceiver extends BroadcastReceiver {
		/**
		 * The action strings are plain names; on API 33 and above, register restricts delivery to
		 * this app through RECEIVER_NOT_EXPORTED.
		 */
		public final static String ACTION_UPDATEUI = "ACTION_UPDATEUI";// 更新UI消息
		public static final String ACTION_SCAN_START = "ACTION_SCAN_START";// 扫描开始
		public static final String ACTION_SCAN_END = "ACTION_SCAN_END";// 扫描结束
		
		/**
		 * ACTION_UPDATEUI drops the named package from the cache on a worker thread and then posts
		 * CLEAR_WHAT, which reruns onResume to refresh the screen. ACTION_SCAN_END hides the
		 * status text and refreshes the screen from stored results.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_UPDATEUI)) {
				String packageName = intent.getStringExtra("package_name");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ScanItem item = VirusRecordCache
								.getInstance().get(packageName);
						if (item != null) {
							VirusRecordCache
									.getInstance().remove(packageName);
						}
						Message uiClearMsg = new Message();
						uiClearMsg.what = CLEAR_WHAT;
						progressHandler.sendMessage(uiClearMsg);// 更新为当前页面
					}
				}).start();
			}else if (action.equals(ACTION_SCAN_START)) {
				setScanningText(true);
			} else if (action.equals(ACTION_SCAN_END)) {
				setScanningText(false);
				refreshState();
			}
		}

		/**
		 * 注册接收广播
		 */
		public void register() {
			// All three actions go into one filter with the highest priority value.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_UPDATEUI);
			filter.addAction(ACTION_SCAN_START);
			filter.addAction(ACTION_SCAN_END);
			filter.setPriority(Integer.MAX_VALUE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(this, filter);
			}
		}

		/**
		 * 注销广播
		 */
		public void unregister() {
			// Must pair with a prior register on the same context.
			mContext.unregisterReceiver(this);
		}
	}

	/**
	 * Engine message codes: 2 is a phase change with the phase in arg1, 3 is a scanned item with a
	 * value in arg2 and an optional result_path, 4 is scan end, 8 and 9 carry threat counts, and
	 * 10 carries the cloud flag in obj.
	 */
	public class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int cmd = msg.arg1;
			Bundle data = null;
			String resultPath = null;
			switch (msg.what) {
			case 2: {
				// Phase 2 relies on scanType set by an earlier phase message. A -1 value starts
				// the range timer for that part.
				if (cmd == 2) {
					int newProgress = updateProgress(cmd, -1);
					onProgressMessage(newProgress);
				}
				if (cmd == 0
						|| cmd == 1) {
					scanType = cmd;
				}
				// For phase 1 the returned value is not used; the call only starts or stops the
				// range timer for range 5 or 6.
				if (cmd == 1) {
					updateProgress(cmd, -1);
				}
			}
				break;
			case 3: {
				resultPath = msg.getData().getString("result_path");
				// Every item message raises detectedCount by one, so the count includes clean
				// items.
				int newProgress = updateProgress(cmd, msg.arg2);
				onProgressMessage(newProgress);
				if (resultPath != null) {
					setScanDetail(resultPath);
				}
				detectedCount++;
				refreshCounters();
			}
				break;
			case 4: {
				// Value 100 moves the bar to the end of the matching range and stops the timer.
				// loadScanState then replaces the live counts with the cache and stored totals
				// before the result layout is shown.
				int newProgress = updateProgress(cmd, 100);
				onProgressMessage(newProgress);
				lastScanFinished = true;
				scanView.stopTranslateAnimation();
				loadScanState();
				refreshCounters();
				updateScanResultState();
			}
				break;
			case 8:
			case 9: {
				int newCautionCount = 0;
				int newDangerCount = 0;
				data = msg.getData();
				if (data != null) {
					newCautionCount = data.getInt("scan_cation_count");
					newDangerCount = data.getInt("scan_danger_count");
				}
				// 这里对动画数进行分别计算
				if (newCautionCount > cautionCount
						|| newDangerCount > dangerCount) {
					int deltaCaution = newCautionCount - cautionCount;
					int deltaDanger = newDangerCount - dangerCount;
					cautionCount = newCautionCount;
					dangerCount = newDangerCount;
					refreshCounters();

					animateCounts(deltaCaution, deltaDanger);
				}
				updateUpdateInfo();
				// “深度扫描”模式下显示检测中状态
				if (scanMode == 2) {
					updateScanState(QScanView.SCAN_UNINSTALL_PKG);
				}
				if (cautionCount + dangerCount > 0) {
					if (dangerCount > 0) {
						updateScanState(QScanView.SCAN_DANGER);
					} else {
						updateScanState(QScanView.SCAN_CATION);
					}
				}
			}
				break;
			case 10: {
				// obj must be a Boolean, because it is unboxed directly.
				boolean flagCloudActive = (Boolean) msg.obj;
				applyBackIconState(flagCloudActive);
			}
			default:
				break;
			}
		}
	}

	/**
	 * Forwards each engine message unchanged to scanHandler, so all view updates run on that
	 * handler's looper. It always reports the message as handled.
	 */
	private ScanMessageHandler scanCallback = new ScanMessageHandler() {
		@Override
		public boolean handleMessage(Message message) {
			scanHandler.sendMessage(message);
			return true;
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this view.
	 */
	private ScanHandler scanHandler = new ScanHandler();
	
	/**
	 * Receives timer ticks, cache-change refreshes and cleanup completion, and brings them from
	 * the worker threads back to its own looper.
	 */
	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INFO_SCAN_CONT:
				onProgressMessage(msg.arg1);
				break;
			case CLEAR_WHAT:
				onResume();
				break;
			case CLEAR_END:
				dismissRemovingDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Creates a new receiver object on every call.
	 */
	public void registerReceiver() {
		scanReceiver = new ScanReceiver();
		scanReceiver.register();
	}
	
	/**
	 * Registered in onCreate and again in onResume after each pause, unregistered in onPause.
	 */
	public void unregisterReceiver() {
		// Expects a receiver to be registered at this point.
		scanReceiver.unregister();
		scanReceiver = null;
	}
	
	/**
	 * Hiding also clears the text, so no old status shows the next time it appears.
	 */
	private void setScanningText(boolean isScanning) {
		if (isScanning) {
			scanStatusView.setVisibility(View.VISIBLE);
			scanStatusView.setText(AppResources.getInstance().getString(R.string.anti_scan_txt_scanning));
		} else {
			scanStatusView.setVisibility(View.INVISIBLE);
			scanStatusView.setText("");
		}
	}
	
	/**
	 * The message is reset on each show, because the same dialog is reused for every cleanup.
	 */
	private void showRemovingDialog() {
		progressDialog.setMessage(AppResources.getInstance().getString(R.string.removing));
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissRemovingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The connection notification is posted with the inverse of the flag. The current icon is then
	 * redrawn with the new active state.
	 */
	private void applyBackIconState(boolean flagActive) {
		if(flagActive) {
			backStateActive = true;
			NetworkNotifier.postConnectNotification(mContext, false);
		} else {
			backStateActive = false;
			NetworkNotifier.postConnectNotification(mContext, true);
		}
		int iconId = QScanBackView.getCurrentIconId();
		scanBackView.upDateBackState(iconId, backStateActive);
	}
}
