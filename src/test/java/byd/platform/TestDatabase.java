package byd.platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Fills the in-memory database of src/test/resources/bps/jdbc.properties with test-data.sql, once a JVM.
 */
public class TestDatabase {

    private static boolean loaded;

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        Properties jdbc = new Properties();
        jdbc.load(TestDatabase.class.getResourceAsStream("/bps/jdbc.properties"));
        try (Connection connection = DriverManager.getConnection(jdbc.getProperty("url"), "sa", "")) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:test-data.sql'");
        }
        loaded = true;
    }
}
