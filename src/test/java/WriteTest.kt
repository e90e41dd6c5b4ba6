/*
 * Tests the write side: a full emsExecute run creating CIs, data and history, a second run that
 * changes nothing, a single changed EMS value producing one update, and a failing write rolling
 * back. Each test first empties the four CMDB tables. Any EMS change is undone in a finally block
 * so that later tests see the original rows.
 */
import manager.ZeniusManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import provider.InitProvider
import provider.SqlExecutor

// Needs the stand-in databases of stubs/setup-db.sh; each test starts from an empty CMDB
class WriteTest {
    private val config = InitProvider().let { it.standardPBEStringEncryptor(it.initProcessor()) }
    private val sqlExecutor = SqlExecutor(config)

    private fun itsm(query: String) = sqlExecutor.executeQuery(config.itsm!!, query)
    private fun ems(update: String) = sqlExecutor.executeSave(config.ems!!, listOf(update to listOf()), listOf())

    @BeforeEach
    fun emptyCmdb() {
        val tables = listOf("cmdb_ci_data_history", "cmdb_ci_history", "cmdb_ci_data", "cmdb_ci")
        // All four deletes run in one transaction, so either every table is emptied or none is.
        sqlExecutor.executeSave(config.itsm!!, tables.map { "delete from $it" to listOf() }, listOf())
    }

    @Test
    fun `EMS rows become CIs with data and history, and only a changed one is updated`() {
        ZeniusManager(config).emsExecute()
        val ciNos = itsm("select ci_no from cmdb_ci order by ci_no").map { it["ci_no"] }
        // Seven CIs, numbered in order, one for each EMS row across the three services (3 + 2 +
        // 2).
        assertEquals((1..7).map { "Zenius00000$it" }, ciNos)
        assertEquals(17L, itsm("select count(*) from cmdb_ci_data").single()["count"])
        ZeniusManager(config).emsExecute()
        // The second run finds every CI unchanged, so the history still holds only the seven
        // creations.
        assertEquals(7L, itsm("select count(*) from cmdb_ci_history").single()["count"])
        assertEquals(17L, itsm("select count(*) from cmdb_ci_data_history").single()["count"])
        ems("update sms_server set ip_address = '127.0.0.99' where server_id = 2")
        try {
            ZeniusManager(config).emsExecute()
        } finally {
            ems("update sms_server set ip_address = '127.0.0.12' where server_id = 2")
        }
        assertEquals(listOf(mapOf("ci_no" to "Zenius000002")), itsm("select ci_no from cmdb_ci_history group by ci_no having count(*) > 1"))
        // Only CI 2 is updated: it adds one CI history row, and its three attribute values take
        // the data history from 17 to 20 rows.
        assertEquals(8L, itsm("select count(*) from cmdb_ci_history").single()["count"])
        val ip = itsm("select value from cmdb_ci_data join cmdb_ci using (ci_id) where ci_no = 'Zenius000002' and attribute_id = 'A0002'")
        assertEquals("127.0.0.99", ip.single()["value"])
        assertEquals(20L, itsm("select count(*) from cmdb_ci_data_history").single()["count"])
    }

    @Test
    fun `a failed write rolls back the whole service and ends the run`() {
        ems("update sms_server set host_name = null where server_id = 3")
        try {
            assertThrows<Exception> { ZeniusManager(config).emsExecute() }
        } finally {
            ems("update sms_server set host_name = 'batch-01' where server_id = 3")
        }
        // sms is the first service, so its failure also stops nms and dbms, and no CI remains at
        // all.
        assertEquals(0L, itsm("select count(*) from cmdb_ci").single()["count"])
    }
}
