/*
 * Builds the platform's shared iBatis SqlMapClient once, when the class is first loaded, from the
 * bps/innerDataSource.xml resource on the classpath.
 */
package byd.platform.user.persistence;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.IOException;
import java.io.Reader;

/**
 * 平台内部数据库的SqlMapClient，由 bps/innerDataSource.xml 建立
 */
public class InnerIbatis {

    /**
     * A public static field shared by every DAO in this package; it is assigned only by the static
     * block.
     */
    public static SqlMapClient sqlMapper;

    static {
        try {
            Reader reader = Resources.getResourceAsReader("bps/innerDataSource.xml");
            sqlMapper = SqlMapClientBuilder.buildSqlMapClient(reader);
            reader.close();
        } catch (IOException e) {
            // An unchecked exception thrown from a static initializer reaches the first user of
            // the class as ExceptionInInitializerError.
            throw new RuntimeException("Something bad happened while building the SqlMapClient instance." + e, e);
        }
    }
}
