/*
 * Collects output of the java.util.logging global logger into an in-memory byte stream.
 * reinitialize swaps in a fresh ByteArrayOutputStream and StreamHandler, removing the previous
 * handler first so records go to one buffer only, and sets the logger level to ALL. It is
 * synchronized so the stream and handler are replaced together.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class LogBuffer {

    public final Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    public ByteArrayOutputStream stream;
    public StreamHandler handler;

    public static class LogFormatter extends Formatter {

        public SimpleDateFormat dateFormat;

        public LogFormatter() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        @Override
        public String format(LogRecord record) {
            StringBuffer stringBuffer = new StringBuffer(1000);
            // Each record becomes one line: timestamp to the second, thread id, a colon, then the
            // message.
            stringBuffer.append(dateFormat.format(new Date(record.getMillis()))).append(" ").append(record.getThreadID()).append(": ").append(record.getMessage()).append("\n");
            return stringBuffer.toString();
        }
    }

    public LogBuffer() {
        reinitialize();
    }

    public synchronized void reinitialize() {
        if (handler != null) {
            logger.removeHandler(handler);
        }
        stream = new ByteArrayOutputStream();
        handler = new StreamHandler(stream, new LogFormatter());
        logger.setLevel(Level.ALL);
        logger.addHandler(handler);
    }
}
