package com.tencent.qqpimsecureglobal.server.base;

/**
 * A host screen that shows no plugin page of its own.
 */
public class StandardActivity extends PluginBaseActivity {
}
