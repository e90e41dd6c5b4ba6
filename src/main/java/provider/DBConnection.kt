/*
 * Opens and closes PostgreSQL JDBC connections built from a ConnectionVO's host, port, database
 * and credentials.
 */
package provider

import constants.Constants
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import vo.ConnectionVO
import java.sql.Connection
import java.sql.DriverManager

class DBConnection {
    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    fun getConnection(connectionVO: ConnectionVO): Connection? {
        // Any failure is logged and swallowed, so a null return means the connection could not be
        // opened and callers must check it.
        var conn: Connection? = null
        try {
            val url = "jdbc:postgresql://${connectionVO.host}:${connectionVO.port}/${connectionVO.database}"
            conn = DriverManager.getConnection(url, connectionVO.username, connectionVO.password)
        } catch (e: Exception) {
            logger.error(Constants.ERROR.FAILED_GET_CONNECTION.msg)
            e.printStackTrace()
        }
        return conn
    }

    fun closeConnection(conn: Connection?) {
        try {
            // A null connection is skipped, and close errors are only logged.
            conn?.close()
        } catch (e: Exception) {
            logger.error(Constants.ERROR.FAILED_CLOSE_CONNECTION.msg)
            e.printStackTrace()
        }
    }
}
