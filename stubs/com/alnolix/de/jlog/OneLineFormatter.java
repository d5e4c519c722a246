// Stand-in for the Alnolix one-line log formatter: "L [time] message" lines, L being the level's first letter.
package com.alnolix.de.jlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class OneLineFormatter extends Formatter {

    public static char getLevelToChar(Level level) {
        if (level == null) return '?';
        if (level.intValue() >= Level.SEVERE.intValue()) return 'E';
        if (level.intValue() >= Level.WARNING.intValue()) return 'W';
        if (level.intValue() >= Level.INFO.intValue()) return 'I';
        if (level.intValue() >= Level.FINE.intValue()) return 'D';
        return 'V';
    }

    @Override
    public String format(LogRecord record) {
        return getLevelToChar(record.getLevel()) + " [" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())) + "] "
                + formatMessage(record) + '\n';
    }
}
