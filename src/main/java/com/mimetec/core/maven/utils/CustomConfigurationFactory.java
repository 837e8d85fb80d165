/*
 * Builds a rolling file appender and a logger config, both named after the given logger name, adds
 * them to the current Log4j context's configuration, and returns that logger. The configuration
 * feeds the policy, strategy and layout, which go into the appender; the logger config then refers
 * to the appender by name.
 */
package com.mimetec.core.maven.utils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Class to create a configuration for the logger which is created.
 */
@Plugin(name = "CustomConfigurationFactory", category = "ConfigurationFactory")
@Order(50)
public class CustomConfigurationFactory {

    public static Logger getLogger(String loggerName){

        // getContext(false) picks the context for the caller's class loader; the cast requires
        // Log4j core as the implementation.
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        final Configuration config = ctx.getConfiguration();

        final SizeBasedTriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy("10MB");
        final DefaultRolloverStrategy strategy = DefaultRolloverStrategy.createStrategy("20", "1", null, null, null, false, config);
        // %C{1} prints the caller's simple class name, so a line reads like "[INFO] Foo ->
        // started".
        final PatternLayout layout = PatternLayout.newBuilder().withConfiguration(config).withPattern("[%p] %C{1} -> %m%n").build();
        // Writes to loggerName.log and rolls over at 10MB into loggerName-%i.log, keeping indexes 1
        // to 20. The appender is named loggerName, which the ref below relies on.
        final Appender appender = RollingFileAppender.createAppender(loggerName+".log", loggerName+"-%i.log", "true", loggerName, "true", "128", "true", policy, strategy, layout, null, "false", "false", null, config);
        appender.start();
        config.addAppender(appender);

        final AppenderRef ref = AppenderRef.createAppenderRef(loggerName, null, null);
        final AppenderRef[] refs = new AppenderRef[]{ref};
        // Additivity false stops events from also reaching parent loggers' appenders, and level
        // INFO drops DEBUG and TRACE events.
        final LoggerConfig loggerConfig = LoggerConfig.createLogger(false, Level.INFO, loggerName, "true", refs, null, config, null);
        // The refs array only names the appender; this call attaches the started instance itself.
        loggerConfig.addAppender(appender, null, null);

        config.addLogger(loggerName, loggerConfig);
        // Without updateLoggers, loggers would not pick up the new config, so the logger returned
        // below would lack this appender and level.
        ctx.updateLoggers();

        return LogManager.getLogger(loggerName);
    }

}
