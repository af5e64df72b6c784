package byd.platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Fills the in-memory database of src/test/resources/bps/jdbc.properties with test-data.sql, once a JVM.
 */
public class TestDatabase {

    /**
     * Read and written only inside the synchronized load.
     */
    private static boolean loaded;

    /** A connection of its own to the tests' database, beside the application's. */
    public static Connection connect() throws Exception {
        Properties jdbc = new Properties();
        // The tests' copy of bps/jdbc.properties, so this reaches the same database the
        // application uses.
        jdbc.load(TestDatabase.class.getResourceAsStream("/bps/jdbc.properties"));
        return DriverManager.getConnection(jdbc.getProperty("url"), "sa", "");
    }

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        try (Connection connection = connect()) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:test-data.sql'");
        }
        // Set only after the script succeeds, so a failed load is tried again by the next caller.
        loaded = true;
    }
}
