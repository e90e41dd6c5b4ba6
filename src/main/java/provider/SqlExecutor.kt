package provider

import constants.Constants
import manager.service.ZeniusService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import vo.ConfigVO
import vo.ConnectionVO
import java.sql.Connection

class SqlExecutor(config: ConfigVO) {
    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)
    private val timeoutSec = config.query.timeoutSec

    /**
     * Returns each row as a map of column name to value, in column order.
     */
    fun executeQuery(connectionVO: ConnectionVO, query: String): List<Map<String, Any?>> =
        connect(connectionVO) { conn -> read(conn, query) }

    /**
     * Runs the saves (a template and its JDBC parameters) in one transaction, then inserts each row
     * that a history query reads after them with its history template. On an error the transaction
     * is rolled back and the error rethrown.
     */
    fun executeSave(connectionVO: ConnectionVO, saves: List<Pair<String, List<Any?>>>, histories: List<Pair<String, String>>) =
        connect(connectionVO) { conn ->
            conn.autoCommit = false
            try {
                saves.forEach { (query, params) -> write(conn, query, params) }
                for ((historyQuery, insertQuery) in histories) {
                    read(conn, historyQuery).forEach { write(conn, insertQuery, it.values.toList()) }
                }
                conn.commit()
            } catch (e: Exception) {
                logger.error("Save failed, rolled back: ${e.message}")
                conn.rollback()
                throw e
            }
        }

    private fun write(conn: Connection, query: String, params: List<Any?>) {
        logger.debug("$query $params")
        conn.prepareStatement(query).use { statement ->
            statement.queryTimeout = timeoutSec
            params.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
            statement.executeUpdate()
        }
    }

    private fun read(conn: Connection, query: String): List<Map<String, Any?>> {
        logger.debug(query)
        conn.createStatement().use { statement ->
            statement.queryTimeout = timeoutSec
            val resultSet = statement.executeQuery(query)
            val meta = resultSet.metaData
            val rows = mutableListOf<Map<String, Any?>>()
            while (resultSet.next()) {
                rows.add((1..meta.columnCount).associate { meta.getColumnLabel(it) to resultSet.getObject(it) })
            }
            return rows
        }
    }

    // Takes a connection from ZeniusService's DBConnection and always closes it
    private fun <T> connect(connectionVO: ConnectionVO, work: (Connection) -> T): T {
        val conn = ZeniusService.dbConnection.getConnection(connectionVO)
            ?: throw Exception(Constants.ERROR.FAILED_GET_CONNECTION.msg)
        try {
            return work(conn)
        } finally {
            ZeniusService.dbConnection.closeConnection(conn)
        }
    }
}
