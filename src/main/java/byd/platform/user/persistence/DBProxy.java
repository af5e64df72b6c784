/*
 * Keeps one JDBC Connection per thread in a ThreadLocal, opened on first use through
 * DriverManager. executeQuery prepares and runs a statement on that connection, closes the result
 * set and then the statement in finally, and returns null.
 */
package byd.platform.user.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DBProxy {
    private ThreadLocal<Connection> connections = new ThreadLocal<Connection>();

    private <T> List<T> executeQuery(String sql) throws SQLException {
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = getConnection().prepareStatement(sql);
            statement.execute();
            result = statement.getResultSet();
        } finally {
            if (result != null) {
                result.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
        return null;
    }

    private Connection getConnection() {
        Connection connection = connections.get();
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(null, null, null);
            } catch (SQLException ex) {
            }
            // If opening fails, the exception is swallowed and null is stored, so the next call on
            // this thread tries to connect again.
            connections.set(connection);
        }
        return connection;
    }
}
