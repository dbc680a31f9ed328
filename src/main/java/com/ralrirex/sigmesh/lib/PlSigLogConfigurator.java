package com.ralrirex.sigmesh.lib;

import de.mindpipe.android.logging.log4j.LogConfigurator;

// PlSigLog的log4j配置: the file and logcat appenders of android-logging-log4j
public class PlSigLogConfigurator extends LogConfigurator {
}
