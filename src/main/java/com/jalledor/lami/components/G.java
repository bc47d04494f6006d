/*
 * Static holder for the app's single shared ComponentsData. onAppCreate initializes xUtils, sends
 * the LAMI_USER logger to a rolling file, creates the data once and sets up UI. onAppTerminate
 * releases the data and destroys UI. Each accessor forwards to the data and returns null before
 * creation or after termination. newMapHelperInstance is the exception: it dereferences props()
 * directly, so it throws if called then.
 */
package com.jalledor.lami.components;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import com.google.gson.Gson;
import com.jalledor.lami.components.data.AgentAccess;
import com.jalledor.lami.components.data.ComponentsData;
import com.jalledor.lami.components.data.LAMIProperties;
import com.jalledor.lami.components.data.Preference;
import com.jalledor.lami.components.data.UserAccess;
import com.jalledor.lami.components.data.db.LAMIDatabase;
import com.jalledor.lami.components.data.service.LAMIService;
import com.jalledor.lami.components.data.service.RemoteFileHelper;
import com.jalledor.lami.components.data.workspace.LAMIWorkspace;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.map.Gaode2DMapHelper;
import com.jalledor.lami.components.ui.map.Gaode3DMapHelper;
import com.jalledor.lami.components.ui.map.MapHelper;

import java.io.File;

import org.slf4j.LoggerFactory;
import org.xutils.x;

public class G {
    /**
     * Null until onAppCreate runs, and null again after onAppTerminate.
     */
    private static ComponentsData _data = null;

    public static void  onAppCreate(Application app, LAMIProperties props) {
        Log.i("LAMI", "G onAppCreate");
        x.Ext.init(app);
        // Logging is reconfigured on every call, even when data already exists.
        _configLogger(props.DATA_DIR);

        // This guard keeps a repeated onAppCreate from replacing live data.
        if (null == _data) {
            Log.i("LAMI", "G create ComponentsData");
            _data = new ComponentsData(app, props);
        }

        UI.init(app);
    }
    public static void onAppTerminate(Application app) {
        if (null != _data) {
            _data.onTerminate();
            // Dropping the reference makes the getters return null, so a later onAppCreate builds
            // fresh data.
            _data = null;
        }
        UI.destroy();
    }
    public static ComponentsData data() { return _data; }

    public static LAMIProperties props() { return _data == null ? null : _data.props(); }
    public static Preference pref() { return _data == null ? null : _data.pref(); }
    public static LAMIWorkspace ws() { return _data == null ? null : _data.ws(); }
    public static LAMIDatabase db() { return _data == null ? null : _data.db(); }
    public static LAMIService service() { return _data == null ? null : _data.service(); }
    public static AgentAccess agent() { return _data == null ? null : _data.agent(); }
    public static UserAccess user() { return _data == null ? null : _data.user(); }

    public static Gson gson() { return _data == null ? null : _data.gson(); }
    /**
     * Each call builds a new helper wired to the current service and workspace; before onAppCreate
     * both are null.
     */
    public static RemoteFileHelper remoteFileHelper(Activity activity) {
        RemoteFileHelper helper = new RemoteFileHelper(activity);
        helper.setService(service());
        helper.setWorkspace(ws());

        return helper;
    }

    public static MapHelper newMapHelperInstance() {
        // The choice follows USE_3D_MAP, which LAMIApplication copies from BuildConfig at startup.
        return props().USE_3D_MAP ? new Gaode3DMapHelper() : new Gaode2DMapHelper();
    }

    public static void _configLogger(File logdir) {
        if (!logdir.exists()) {
            // mkdir creates only the last directory level, not missing parents.
            logdir.mkdir();
        }
        LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();

        // reset removes earlier appenders and logger settings, so repeated calls attach the file
        // appender only once.
        ctx.reset();
        Log.i("LAMI", "Config logger LOG_DIR = " + logdir.getPath());
        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<ILoggingEvent>();
        fileAppender.setAppend(true);
        fileAppender.setContext(ctx);
        fileAppender.setFile(logdir + "/lami_user.log");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setFileNamePattern(logdir + "/lami_user.%i.log");
        // With min and max index both 1, rolling renames lami_user.log to lami_user.1.log and
        // overwrites the older archive, so at most two log files exist.
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(1);
        // The policy reads the active file name from its parent appender.
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.setContext(ctx);
        rollingPolicy.start();

        fileAppender.setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
        // Rolls once the active file passes 1MB; with one archive slot, total log size stays near
        // 2MB.
        triggerPolicy.setMaxFileSize("1MB");
        triggerPolicy.start();

        fileAppender.setTriggeringPolicy(triggerPolicy);

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS}, %msg%n");
        encoder.setContext(ctx);
        encoder.start();

        fileAppender.setEncoder(encoder);
        // Started last, once the policies and encoder are set and started, since the appender
        // needs an encoder to start.
        fileAppender.start();

        // After the reset, only this logger has an appender, so only LAMI_USER messages reach the
        // file.
        Logger LOG = (Logger) LoggerFactory.getLogger("LAMI_USER");
        LOG.setLevel(Level.INFO);
        LOG.addAppender(fileAppender);

        // Prints logback's internal status messages, which reveal any error in the setup above.
        StatusPrinter.print(ctx);
    }
}
