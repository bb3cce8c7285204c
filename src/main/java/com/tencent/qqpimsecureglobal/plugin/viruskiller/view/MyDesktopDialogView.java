/*
 * Shows a desktop dialog for one or more threat records passed in a Bundle, then carries out the
 * action chosen on its buttons. The constructor parses the arguments into pendingItems and sets
 * the dialog's icon, message and buttons. A click hands the items to VirusHandler, whose callbacks
 * and onActivityResult update handledCount and ignoredCount. Once every item has reported, a
 * message to mHandler runs finishHandling, which shows a summary toast and finishes the host
 * Activity. Leaving the dialog with back, home or a touch outside instead posts a notification
 * about threats still found.
 */
package com.tencent.qqpimsecureglobal.plugin.viruskiller.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.pluginsdk.PluginIntent;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.qqpimsecureglobal.uilib.components.QDesktopDialogView;
import com.tencent.qqpimsecureglobal.uilib.components.LoadingDialog;
import com.tencent.qqpimsecureglobal.uilib.components.MessageToast;
import com.tencent.tmsecure.common.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import tcs.NotificationHelper;
import tcs.PluginPackageInfo;
import tcs.PluginPackageManager;
import tcs.VirusHandler;
import tcs.ScanManager;
import tcs.ScanEngine;
import tcs.ResourceProvider;
import tcs.ItemLoader;
import tcs.ThreatItem;
import tcs.ThreatRecordStore;

public class MyDesktopDialogView extends QDesktopDialogView {

	// 要处理的病毒对象信息
	private List<ThreatItem> pendingItems;
	// 用来处理病毒的
	private VirusHandler virusHandler;

	// 所有得数据数量
	private int totalCount = 0;
	// 已经处理的数量
	private int handledCount = 0;
	// 用户忽略的数量
	private int ignoredCount = 0;

	private final int unusedFlag = 0;

	// 处理结束
	private static final int MSG_HANDLE_OVER = 0;

	// 处理结束Handler
	private final Handler mHandler = new Handler() {
		// Callbacks post MSG_HANDLE_OVER here instead of calling finishHandling directly, so the
		// dismissal, toast and finish run on the looper of the thread that created this view.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_OVER:
				finishHandling();
				break;
			}
		}
	};

	// 对话框
	private LoadingDialog loadingDialog;
	// 宿主的Activity
	private Activity mActivity;
	// 单个病毒信息
	private ThreatItem singleItem = null;

	// 已卸载或杀掉应用的记录
	private List<ThreatItem> handledItems;

	public MyDesktopDialogView(Bundle bundle, Activity activity) {
		super(bundle, activity);
		mActivity = activity;
		// 初始化VirusHandler
		virusHandler = new VirusHandler();
		parseArguments(bundle);
	}

	private void parseArguments(Bundle bundle) {

		// 发起端
		int from = bundle.getInt("from");
		// 内容
		String content = bundle.getString("content");

		// -1 means the button is not shown; any other value is an action id that picks both the
		// label and the click behaviour.
		int pbtn = bundle.getInt("positive_action", -1);
		int nbtn = bundle.getInt("negative_action", -1);

		pendingItems = new ArrayList<ThreatItem>(totalCount);

		String records = bundle.getString("record");

		// The "record" string must be present, as it is split without a null check; "a|b|c" gives
		// three pieces, each loaded as a ThreatItem by ItemLoader.
		String[] indexes = records.split("\\|");
		totalCount = indexes.length;

		for (int i = 0; i < totalCount; ++i) {
			ThreatItem item  = ItemLoader.load(ThreatItem.class, indexes[i]);
			pendingItems.add(item);
		}
		
		if(singleItem != null) {
			singleItem = null;
		}
		
		// With exactly one record its own icon is shown and singleItem is kept for the details
		// action; otherwise a shared virus image is used and singleItem stays null.
		if (totalCount == 1) {
			singleItem  = ItemLoader.load(ThreatItem.class, indexes[0]);
			setContentIcon(getItemIcon(singleItem));
		} else {
			setContentIcon(ResourceProvider.getInstance().getDrawable(R.drawable.content_top_bg_04_virus_02));
		}

		setMessage(content);

		if (pbtn != -1) {
			setPositiveButton(getButtonText(pbtn), new ActionClickListener(pbtn,
					from));
		}

		if (nbtn != -1) {
			setNegativeButton(getButtonText(nbtn), new ActionClickListener(
					nbtn, from), 1);
		}
	}

	/**
	 * Falls back to the default app icon when the item is neither a package nor a file item, or
	 * when the package manager returns no info for it.
	 */
	private Drawable getItemIcon(ThreatItem item) {

		Drawable icon = ResourceProvider.getInstance().getDrawable(R.drawable.app_icon_default);

		PluginPackageManager pm = ServiceLocator.get(
				PluginPackageManager.class);
		if (item.isPackageItem()) {
			PluginPackageInfo packageInfo = pm.getPackageInfo(
					item.info.packageName, 4);
			if (packageInfo != null)
				icon = packageInfo.getIcon();
		} else if(item.isFileItem()) {
			PluginPackageInfo info = pm.getFileInfo(item.info.path, 5);
			if(info != null) {
				icon = info.getIcon();
			}
		}
		return icon;
	}

	private String getButtonText(int id) {
		ResourceProvider p = ResourceProvider.getInstance();
		int res = -1;
		switch (id) {
		case 1:
			res = R.string.uninstall_rightly;
			break;

		case 4:
			res = R.string.av_ignore;
			break;

		case 6:
			res = R.string.check_details;
			break;
		case 5:
			res = R.string.handle_rightly;
			break;
		default:
			break;
		}

		// Ids 1, 4, 5 and 6 have labels; any other id is shown as its number, e.g. id 7 becomes
		// "7".
		return res != -1 ? p.getString(res) : String.valueOf(id);
	}

	private String getProgressText(int id) {
		ResourceProvider p = ResourceProvider.getInstance();
		int res = -1;
		switch (id) {
		case 1:
			res = R.string.removing;
			break;
		case 5:
			res = R.string.handling;
			break;
		default:
			break;
		}

		// Only ids 1 and 5 have progress texts; others fall back to the number as text.
		return res != -1 ? p.getString(res) : String.valueOf(id);
	}

	/**
	 * Package items (type 1) are also remembered in handledItems so onActivityResult can later
	 * check whether they are gone; every item is passed to VirusHandler with the same callback.
	 */
	private void handleAll(int action, ScanEngine.ScanCallback callback) {

		for (ThreatItem pendingItem : pendingItems) {

			int type = getItemType(pendingItem);

			// 如果是应用类病毒
			if (type == 1) {
				if (handledItems == null) {
					handledItems = new ArrayList<ThreatItem>(1);
				}
				handledItems.add(pendingItem);
			}

			virusHandler.handle(type, pendingItem, action, callback);
		}
	}

	private void finishHandling() {
		ScanManager.getInstance().stopScan();
		// The loading dialog is dismissed first; a failing dismiss is swallowed so the toast and
		// finish still run.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception ignored) {

			}
			loadingDialog = null;
		}

		ResourceProvider p = ResourceProvider.getInstance();
		// 如果处理完成
		// 判断是否是安全威胁
		int len = pendingItems.get(0).info.level == 1 ? 1 : 0;
		// 全部处理成功了
		if (handledCount >= totalCount) {
			if (len != 0) {
				// 都是安全隐患
				if (totalCount == 1) {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_danger_handled_one),
									totalCount));
				} else {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_dangers_handled),
									totalCount));
				}
			} else {
				// 都是安全风险
				if (totalCount == 1) {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_risk_handled_one),
									totalCount));
				} else {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_risks_handled),
									totalCount));
				}
			}
		} else {
			// 未能全部处理
			if (totalCount > 0 && ignoredCount > 0 && len != 0) {
				if (totalCount == 1) {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_danger_not_handled_one),
									ignoredCount));
				} else {
					MessageToast.show(
							mActivity,
							String.format(
									p.getString(R.string.scan_background_dangers_not_handled),
									ignoredCount));
				}
			}
		}
		mActivity.finish();
	}

	/**
	 * Package items are type 1; other items are type 0 when they carry an appId, else type 2 when
	 * they carry a fileId, and stay 1 when both are -1.
	 */
	private int getItemType(ThreatItem pendingItem) {
		int type = 1;
		// 判断类型
		if (!pendingItem.isPackageItem()) {
			// 非应用类型
			if (pendingItem.info.appId != -1) {
				type = 0;
			} else {
				if (pendingItem.info.fileId != -1) {
					type = 2;
				}
			}
		}
		return type;
	}

	/**
	 * Holds the button's action id and the bundle's "from" value, which is passed to VirusHandler
	 * as the source.
	 */
	class ActionClickListener implements View.OnClickListener {

		private int action;
		private int source;

		public ActionClickListener(int action, int source) {
			this.action = action;
			this.source = source;
		}

		public void onClick(View view) {
			switch (action) {
			case 1:
			case 5:

				// A single item is handled directly; action 5 is first turned into the item's type
				// (0, 1 or 2) from getItemType, while action 1 is passed as is.
				if (totalCount == 1) {
					int a = action;
					if(a == 5) {
						a = getItemType(pendingItems.get(0));
					}
					// A false return shows the progress dialog and waits for the callback, which
					// counts a success and finishes either way; a true return records the item in
					// handledItems for the existence check in onActivityResult.
					if (!virusHandler.handle(a, pendingItems.get(0),
							source, new ScanEngine.ScanCallback() {

								@Override
								public void onResult(boolean result) {
									if (result) {
										handledCount++;
									}
									mHandler.sendEmptyMessage(MSG_HANDLE_OVER);
								}
							})) {
						loadingDialog = new LoadingDialog(mActivity);
						loadingDialog
								.setMessage(getProgressText(action));
						try {
							loadingDialog.show();
						} catch (Exception e) {
						}
					} else {
						handledItems = new ArrayList<ThreatItem>(1);
						handledItems.add(pendingItems.get(0));
					}
				} else {
					// Several items go through handleAll, and the progress dialog is shown right
					// after they are handed out.
					handleAll(source, new ScanEngine.ScanCallback() {

						@Override
						public void onResult(boolean result) {
							if (result) {
								handledCount++;
							} else {
								ignoredCount++;
							}
							// Finishing waits until every item has reported, e.g. 3 items with 2
							// successes and 1 failure give 2 + 1 = 3.
							if (handledCount == totalCount
									|| handledCount + ignoredCount == totalCount) {
								mHandler.sendEmptyMessage(MSG_HANDLE_OVER);
							}

						}
					});

					loadingDialog = new LoadingDialog(mActivity);
					loadingDialog
							.setMessage(getProgressText(action));
					try {
						loadingDialog.show();
					} catch (Exception e) {
					}
				}
				break;
			case 6:
				// singleItem is non-null only when exactly one record was parsed.
				virusHandler.showDetails(singleItem, source, 8716289, false, false);
				mActivity.finish();
				break;
			case 4:
				// Action 4 is passed for the first item only, with no callback, and the dialog
				// closes at once without a toast.
				virusHandler.handle(action, pendingItems.get(0), source, null);
				mActivity.finish();
				break;
			default:
				break;
			}

		}

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Back posts the unhandled-threat notification before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			notifyUnhandled();
		}
		return super.onKey(view, keyCode, event);
	}

	@Override
	public void onCancelByHomeKey() {
		super.onCancelByHomeKey();
		notifyUnhandled();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onTouchOutside(Activity context) {
		super.onTouchOutside(context);
		notifyUnhandled();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Nothing to do once every item has reported, or when no package item was handed out.
		if (handledCount == totalCount || handledCount + ignoredCount == totalCount)
			return;

		// 检查已卸载的应用
		if (handledItems == null) {
			return;
		}

		int oldCount = handledItems.size();

		int c = 0;
		ScanEngine scanEngine = ScanEngine.getInstance();

		// Items the scan engine no longer finds are dropped from handledItems and the record store
		// and counted as handled; c advances only when the item stays, since a removal shifts the
		// next item to index c.
		while (c < handledItems.size()) {
			ThreatItem item = handledItems.get(c);
			if (!scanEngine.isExisting(item)) {
				handledItems.remove(c);
				ThreatRecordStore.getInstance().remove(item.getRecordId());
				handledCount++;
			} else {
				c++;
			}
		}

		// 已结束的原来的数量一样
		if (oldCount == handledItems.size()) {
			ignoredCount++;
		}

		if (handledCount == totalCount || handledCount + ignoredCount == totalCount) {
			mHandler.sendEmptyMessage(MSG_HANDLE_OVER);
		}
	}

	private void notifyUnhandled(){
		int total = pendingItems.size(); // 为了程序的健壮性
		// Uses the engine's summary count rather than the dialog's items, and posts nothing when
		// either is zero.
		ScanEngine.ScanSummary summary = ScanEngine.getInstance().getSummary(false);
		if (summary.count <= 0 || total <= 0) {
			return;
		}
		
		
		ThreatItem first = pendingItems.get(0);
		String notifyMessage;
		int style;
		// One threat uses the danger text with style 1 at level 1, else the caution text with
		// style 3; several threats always use style 1 and name the first item plus the count.
		if (summary.count == 1) {
			if (first.info.level == 1) {
				notifyMessage = String.format(ResourceProvider.getInstance().getString(
					   R.string.notification_scan_danger), first.info.name);
				style = 1;
			} else {
				notifyMessage = String.format(ResourceProvider.getInstance().getString(
						  R.string.notification_scan_cation), first.info.name);
				style = 3;
			}
		} else {
			notifyMessage =String.format(ResourceProvider.getInstance().getString(
					   R.string.notification_scan_more_threat), first.info.name, summary.count);
			style = 1;
		}
		PluginIntent pi = ScanManager.getInstance().createIntent();
		pi.putExtra("from", 8716292);
		NotificationHelper.show(119,notifyMessage, pi, style);
	}

}
