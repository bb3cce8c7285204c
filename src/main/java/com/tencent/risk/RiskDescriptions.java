/*
 * Picks a language-specific risk warning and turns a scanned item into a one-line warning string.
 * initMessages reads the device language id once and stores the matching warning array in
 * currentWarnings; buildWarning then indexes into that stored array, so initMessages must run
 * before any buildWarning call. The two label arrays list the same behaviours in the same order,
 * with empty strings in the gap slots, and each ends with a heading line.
 */
package com.tencent.risk;

import android.content.Context;

import com.tencent.util.LocaleUtil;
import com.tencent.menu.VirusItem;

//语言选择器
public class RiskDescriptions {
	/**
	 * Positions in whichever warnings array is current; buildWarning uses firstIndex for entity
	 * type 1 and secondIndex for every other type.
	 */
	public final int firstIndex = 0;
	public final int secondIndex = 1;
	public final String[] chineseLabels = new String[]{"",
														"伪装为正常程序",
														"捆绑在热门应用中",
														"捆绑在其他应用中",
														"捆绑在ROM内",
														"",
														"",
														"安装后无图标",
														"捆绑安装恶意插件",
														"",
														"不能正常卸载",
														"",
														"开机自启动",
														"自动联网，消耗上网流量",
														"",
														"",
														"获取root权限",
														"占用手机内存",
														"破坏安全类软件",
														"关闭其他进程",
														"静默卸载其他程序",
														"造成系统破坏",
														"",
														"",
														"",
														"读取IMEI号",
														"读取IMSI号",
														"读取SIM卡安全账号",
														"读取联系人信息",
														"读取短信信息",
														"读取通话记录",
														"读取通话状态",
														"调用拍照或者视频",
														"读取手机号",
														"获取位置信息",
														"",
														"",
														"",
														"上传信息到服务器",
														"",
														"",
														"",
														"自动开启蓝牙",
														"自动开启wifi",
														"",
														"",
														"偷偷发送短信",
														"偷偷拨打电话",
														"偷偷定制SP业务",
														"偷偷扣取用户费用",
														"",
														"",
														"含广告插件",
														"弹出广告或恶意信息",
														"",
														"",
														"诱导或诱骗下载其他程序",
														"自动下载其他程序",
														"",
														"",
														"增加短信",
														"删除信息",
														"删除通讯记录",
														"修改浏览器书签",
														"修改浏览器主页",
														"修改APN",
														"修改系统级别配置",
														"拦截短信",
														"",
														"",
														"该应用安装后会:"};
	
	/**
	 * Both warnings arrays must keep the same two-entry order, since buildWarning picks entries by
	 * position and not by language.
	 */
	public final String[] chineseWarnings = new String[]{"该应用包含恶意代码，建议卸载清除",
															"该应用包含PUA，广告等潜在风险，建议谨慎使用"};
	
	public final String[] englishWarnings = new String[]{"This app contains malicious code. Please remove.",
			"This app contains PUA, Adware. Please use with caution."};
	
	public final String[] englishLabels = new String[]{"",
		"disguising as ordinary programs",
		"to be bound up with those hot apps",
		"to be bound up with other apps",
		"to be bound up within the rom",
		"",
		"",
		"no app icon after installation",
		"bound with other rascal plug-ins",
		"",
		"cannot be uninstalled properly",
		"",
		"auto-activating when the handset starts up",
		"to auto-connect Internet and cost user’s traffic",
		"",
		"",
		"obtaining root privileges through system's leak",
		"occupying handset's memory",
		"damaging security application",
		"Shut down other programs",
		"Uninstall other programs in silence",
		"damaging handset's system",
		"",
		"",
		"",
		"Peeking IMEI Number",
		"Peeking IMSI Number",
		"Peeking SIMCARD_SERIAL_NUMBER",
		"Peeking contacts information",
		"Peeking SMS information",
		"Peeking phone call records",
		"to capture phone call status",
		"to call taking pictures or video function",
		"Peeking the phone number",
		"Capture the location information",
		"",
		"",
		"",
		"uploading users' information to the server automatically",
		"",
		"",
		"",
		"Auto-start up Bluetooth",
		"Auto-start up WIFI function",
		"",
		"",
		"sending an SMS secretly",
		"Making phone calls in silence",
		"subscribing to SP services without notice",
		"charging user's fee without notice",
		"",
		"",
		"Including adware plug-ins",
		"Popping up ads or malicious information",
		"",
		"",
		"to attract users to download other programs",
		"to download program or plug-in automatically",
		"",
		"",
		"to add SMS",
		"To delete SMS",
		"To delete phone call records",
		"To amend the browser's bookmarks",
		"To amend the browser's homepage",
		"To amend the APN",
		"to amend the system level's set ups.(such as: themes/personal settings/ringtones)",
		"block sms",
		"",
		"",
		"This virus contains these features below:"};
	
	/**
	 * Stays null until initMessages runs, and is then the same array object as one of the warnings
	 * fields.
	 */
	private String[] currentWarnings; //当前风险提示
    
    /**
     * Leaving currentWarnings null means calling buildWarning before initMessages throws a
     * NullPointerException.
     */
    public RiskDescriptions() {
    	currentWarnings = null;
    }
    
    public void initMessages(Context ctx) {
    	//获取当前语言环境
    	int locale = LocaleUtil.getLanguageId(ctx);
    	// Calling this again after a language change replaces the stored array, so later warnings
    	// follow the new language.
    	currentWarnings = selectByLocale(locale);
    }
    
    /**
     * Any id other than 2052 falls back to English, so 1033 and an unlisted id such as 1031 give
     * the same result.
     */
    private String[] selectByLocale(int locale) {
    	String[] warnings = null;
    	//选择语言
		switch(locale){			
		case 1033: //English
			warnings = englishWarnings;
			break;
		case 2052: //Chinese
			warnings = chineseWarnings;
			break;
		//英文兼容
		default:
			warnings =  englishWarnings;
		}
		
		return warnings;
    }
    
       
    /**
     * For example, with English selected and an entity type of 2, the result is "This app contains
     * PUA, Adware. Please use with caution." followed by a newline.
     */
    public String buildWarning(VirusItem virusItem) {
    	StringBuilder strBuild = new StringBuilder();
    	// Type 0, negative types and any value other than 1 all take the else branch. The
    	// virusItem, item and entity references must all be non-null or this line throws.
    	if (virusItem.item.entity.type == 1) {
    		strBuild.append(currentWarnings[firstIndex]);
    	} else {
    		strBuild.append(currentWarnings[secondIndex]);
    	}
    	// The trailing newline is always appended, so callers that join several warnings get one
    	// per line.
    	strBuild.append("\n");
    	return strBuild.toString();
    }

}
