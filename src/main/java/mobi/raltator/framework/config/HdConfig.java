/*
 * Holds one process-wide Properties table that callers fill from one or more streams and then
 * query by key; getInstance creates it lazily under a lock.
 */
package mobi.raltator.framework.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 全局配置，从properties文件加载
 */
public class HdConfig {
    private static HdConfig instance;

    private final Properties properties = new Properties();

    public static synchronized HdConfig getInstance() {
        if (instance == null) {
            instance = new HdConfig();
        }
        return instance;
    }

    /**
     * Reads the file as UTF-8 and closes it. Later loads add to and override earlier keys.
     */
    public void loadProperties(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            // A read failure comes out as IllegalStateException, and the finally closes the stream
            // either way.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read properties", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public String getProperty(String key) {
        // Null when no loaded file has the key.
        return properties.getProperty(key);
    }
}
