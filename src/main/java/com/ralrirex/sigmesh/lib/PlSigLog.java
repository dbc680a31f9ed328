/*
 * Sends tagged messages at three levels to logcat and to a rolling log4j file, and gates each
 * output by its own threshold read from PlSigMeshService. The levels are numbered 0 for d, 1 for w
 * and 2 for e. Logcat prints a message when the logcat threshold is at most that number, and the
 * file write is skipped when the file threshold is greater than it. The log4j root logger is set
 * up lazily, through initConfig, on the first message that reaches the file branch.
 */
package com.ralrirex.sigmesh.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

// 日志打印支持类
// 首次写日志时配置, 最多保留20个备份文件, 每个文件最大1M
// 日志文件存储在外部存储器
public class PlSigLog {

    /**
     * Set only after configure() runs; the flag is not synchronized.
     */
    private static boolean isInitConfig = false;
    private static final Logger log = Logger.getRootLogger();

    private PlSigLog() {
    }

    // 计算日志文件名
    private static String getLogFn() {
        final Date now = Calendar.getInstance().getTime();
        // The name carries the hour, for example pl_<yyyy>_<MM>_<dd>_14.log for a write during
        // 14:00–14:59. It is computed only once, at first configuration, so all later hours keep
        // writing to that same file.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH");
        final String current_date = sdf.format(now);

        return "pl_" + current_date + ".log";
    }

    // 初始化log配置
    private static void initConfig() {
        if (isInitConfig)
            return;

        final LogConfigurator log_configure = new LogConfigurator();
        // The full path is <external storage>/ralrirex/log/sig. The mkdirs result is not checked.
        String log_dir = Environment.getExternalStorageDirectory()
                + File.separator + "ralrirex" + File.separator + "log"
                + File.separator + "sig";
        File dir = new File(log_dir);
        if (!dir.exists())
            dir.mkdirs();

        log_configure.setFileName(log_dir + File.separator + getLogFn());

        // 调试等级, 日志等级低于该值不会被打印
        log_configure.setRootLevel(Level.DEBUG);

        // 是否使用文件记录日志.true
        log_configure.setUseFileAppender(true);

        // 文件日志记录格式
        log_configure.setFilePattern("[%d] %m%n");
        log_configure.setImmediateFlush(true);
        log_configure.setInternalDebugging(false);

        // 文件备份数量,
        log_configure.setMaxBackupSize(20);
        // 单个日志文件的最大大小, 字节为单位
        log_configure.setMaxFileSize(1024 * 1024);

        // 是否使用logcat
        log_configure.setUseLogCatAppender(true);
        // 日志记录时的格式
        log_configure.setLogCatPattern("%m%n");

        log_configure.configure();

        isInitConfig = true;
    }

    public static void d(String tag, String msg) {
        // Debug messages go to logcat at warn priority under a tag starting PlSigLog_d. A logcat
        // level of 0 prints them; 1 or more drops them.
        if (PlSigMeshService.get_logcat_level() <= 0)
            Log.w("PlSigLog_d " + tag, msg);
        // For example, a file level of 1 skips d but lets w and e reach the file; a level of 3 or
        // more keeps everything out of the file.
        if (PlSigMeshService.get_filelog_level() > 0)
            return;
        initConfig();
        log.debug(tag + " " + msg);
    }

    public static void w(String tag, String msg) {
        if (PlSigMeshService.get_logcat_level() <= 1)
            Log.w("PlSigLog_w " + tag, msg);
        if (PlSigMeshService.get_filelog_level() > 1)
            return;
        initConfig();
        log.warn(tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        if (PlSigMeshService.get_logcat_level() <= 2)
            Log.e("PlSigLog_e " + tag, msg);
        if (PlSigMeshService.get_filelog_level() > 2)
            return;
        initConfig();
        log.error(tag + " " + msg);
    }

}
