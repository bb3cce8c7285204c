/*
 * Builds the antivirus home screen: a header with scan animation views and the app version, and a
 * list of three tool entries that open when tapped. On create and on every resume,
 * refreshScanState reads the last scan time and cloud status from CommonSettings and recounts
 * stored threats from VirusRecordCache. updateBackState then picks the header background state
 * from those fields, so it must run after them to reflect current data.
 */
package com.tencent.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.adapter.HomeAdapter;
import com.tencent.common.AppResources;
import com.tencent.components.QScanBackView;
import com.tencent.components.QScanView;
import com.tencent.menu.ToolEntry;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.entity.ReportUploader;
import com.tencent.viruskiller.model.ScanItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntivirusHomeView extends MainFrame
		implements AdapterView.OnItemClickListener {
    private LinearLayout homeLayout ;
    private LinearLayout headLayout;
    
	private QScanView scanView;
	private QScanBackView scanBackView;
	
	private ListView homeList;
	private HomeAdapter menuAdapter;
	
	private ArrayList<ToolEntry> menuItems;
	/**
	 * True when CommonSettings reports cloud status 0; ScanProgressListener sets that status to 1
	 * when a scan starts and to 0 when it flushes pending results.
	 */
	private boolean cloudDisabled;

	
	/**
	 * Stays -1 until refreshScanState copies the stored last scan time; zero or negative makes
	 * updateBackState choose SCAN_NEVER.
	 */
	private long lastScanTime;
	private int dangerCount;
	private int cationCount;
	
    public AntivirusHomeView(Context hostActivity) {
        this.mContext = hostActivity;
        this.dangerCount = 0;
        this.cationCount = 0;
        this.lastScanTime = -1L;
        this.cloudDisabled = false;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // The header must be inflated and initHeadView run before refreshScanState and
        // updateBackState below, because updateBackState calls into scanBackView.
        headLayout = (LinearLayout) AppResources.getInstance().inflate(R.layout.layout_antivirus_head_view, null);
        initHeadView();
        
        
        homeLayout  = (LinearLayout) AppResources.getInstance().inflate(R.layout.layout_home_sec_view, null);
        initHomeList();

        addContentView(homeLayout);
        addInfoView(headLayout);
        
        refreshScanState();
        updateBackState();
    }
    
    @Override
    public void onInitViews() {
    }
    
	private void initHeadView() {
		scanView = ((QScanView) this.headLayout
				.findViewById(R.id.scan_view_anime));
		scanView.setVisibility(View.INVISIBLE);

		scanBackView = ((QScanBackView) this.headLayout
				.findViewById(R.id.scan_backview_anime));

		// Last-scan info and scan status start hidden, and this class never makes them visible
		// again.
		this.headLayout.findViewById(R.id.anti_last_scan_info)
				.setVisibility(View.INVISIBLE);
		this.headLayout.findViewById(R.id.anti_scan_status)
				.setVisibility(View.INVISIBLE);
		((TextView) this.headLayout.findViewById(R.id.anti_version))
				.setText("version: " + ReportUploader.getVersionName(mContext));

		scanView.setOrientation(QScanView.VERTICAL);
		// Initial state before any counts are known; onCreate replaces it right after with the
		// state derived from stored data.
		scanBackView.upDateBackState(QScanBackView.SCAN_NEVER, false);
	}
	
	private void initHomeList() {
        homeList = (ListView)homeLayout.findViewById(R.id.homelist);
        
		ToolEntry scanEntry = new ToolEntry(R.drawable.icon_scan_virus,
				AppResources.getInstance().getString(R.string.virus_scan), AppResources.getInstance()
						.getString(R.string.menu_subtitle_virus_scan), 2);
		ToolEntry interceptEntry = new ToolEntry(R.drawable.icon_call_intercept,
				AppResources.getInstance().getString(R.string.menu_intercept), AppResources.getInstance()
						.getString(R.string.menu_subtitle_call_intercept), 7);
		ToolEntry safeBrowseEntry = new ToolEntry(R.drawable.icon_safe_browse,
				AppResources.getInstance().getString(R.string.menu_safebrowse), AppResources.getInstance()
						.getString(R.string.menu_subtitle_safe_browse), 12);

		// Entry order here is the list's row order, which onItemClick maps back through the
		// adapter by position.
		this.menuItems = new ArrayList<ToolEntry>();
		this.menuItems.add(scanEntry);
		this.menuItems.add(interceptEntry);
		this.menuItems.add(safeBrowseEntry);

		this.menuAdapter = new HomeAdapter(menuItems);
        
        homeList.setAdapter(menuAdapter);
        homeList.setOnItemClickListener(this);
	}
	
	@Override
	 public void onItemClick(AdapterView<?> parent,
			 View view, int position, long id) {
		// The adapter returns the ToolEntry for the tapped row; a null item is ignored rather than
		// opened.
		ToolEntry entry = (ToolEntry) parent
				.getItemAtPosition(position);
		if (entry != null) {
			entry.open(mContext);
		}
	}
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, so records stored while the screen was away show up when it
        // returns.
        refreshScanState();
        updateBackState();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void refreshScanState() {
		long scanTime = CommonSettings.getInstance().getLastScanTime();
		countScanResults();
		this.lastScanTime = scanTime;
		this.cloudDisabled = (CommonSettings.getInstance().getCloudStatus() == 0);
	}
    
    // Counts stored threats by type: 2 and 3 are cautions, 1 is a danger.
    public void countScanResults() {
		// Both counts are reset first so repeated calls from onCreate and onResume do not pile up;
		// with no records the early return leaves them at zero.
		this.cationCount = 0;
		this.dangerCount = 0;

		List<ScanItem> records = VirusRecordCache.getInstance().getAll();
		if (records.size() <= 0)
			return;
		Iterator<ScanItem> iterator = records.iterator();
		while (true) {
			if (iterator.hasNext()) {
				ScanItem si = iterator.next();
				// Records that are neither active nor pending are skipped whatever their type, and
				// types outside 1 to 3 add to neither count.
				if ((!si.isActive()) && (!si.isPending()))
					continue;

				if ((si.entity.type != 2) && (si.entity.type != 3)) {
					if (si.entity.type != 1)
						continue;
					this.dangerCount += 1;
					continue;
				} else {
					this.cationCount += 1;
					continue;
				}
			}
			return;
		}
	}
    
    // Back state: 6 = dangers found, 7 = only cautions, 0 = never scanned, 5 = clean.
    private void updateBackState() {
		// Threat counts win over scan time: 0 dangers and 2 cautions pick SCAN_OVER_CATION even
		// when lastScanTime is -1, while 0 and 0 with lastScanTime 0 pick SCAN_NEVER.
		if (this.cationCount + this.dangerCount > 0) {
			if (this.dangerCount > 0)
				this.scanBackView.upDateBackState(QScanBackView.SCAN_OVER_DANGER, this.cloudDisabled);
			else
				this.scanBackView.upDateBackState(QScanBackView.SCAN_OVER_CATION, this.cloudDisabled);
		} else if (this.lastScanTime <= 0L)
			this.scanBackView.upDateBackState(QScanBackView.SCAN_NEVER, this.cloudDisabled);
		else
			this.scanBackView.upDateBackState(QScanBackView.SCAN_OVER_SAFE, this.cloudDisabled);
	}
}
