/*
 * Tests the read side against the databases that stubs/setup-db.sh prepares. It covers loading and
 * decrypting the configuration, reading ITSM types and attributes and EMS rows per service,
 * skipping a service whose type alias matches nothing, and the errors for an unknown service name
 * or a wrong password. The expected values come from that database content, in the configured
 * service order sms, nms, dbms.
 */
import constants.Constants
import manager.ZeniusManager
import manager.impl.EmsManager
import manager.impl.ItsmManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import provider.InitProvider
import provider.SqlExecutor

// Needs the stand-in databases of stubs/setup-db.sh
class ReadTest {
    /**
     * Builds the configuration as the program does, with the credentials decrypted by the PBE
     * encryptor.
     */
    private val config = InitProvider().let { it.standardPBEStringEncryptor(it.initProcessor()) }

    @Test
    fun `configuration is loaded and its credentials decrypted`() {
        assertEquals(listOf("sms", "nms", "dbms"), config.services!!.toList())
        assertEquals(listOf("zenius", "zenius"), listOf(config.itsm!!.username, config.ems!!.password))
        assertEquals("server_id", config.data!!["sms"]!!.mappingId)
        assertEquals(10, config.query.timeoutSec)
    }

    @Test
    fun `ITSM types and attributes are read per service`() {
        val itsm = ItsmManager(config).getITSMData()
        assertEquals(listOf("SERVER", "NETWORK", "DATABASE"), itsm.map { it.cmdbType!!.typeAlias })
        assertEquals(listOf("hostname", "ip", "os"), itsm[0].attributes.map { it.attributeAlias })
        assertEquals(listOf("ip", "vendor"), itsm[1].attributes.map { it.attributeAlias })
    }

    @Test
    fun `EMS rows are read per service with the columns of the mapping`() {
        val ems = EmsManager(config).getEMSData()
        assertEquals(listOf("sms", "nms", "dbms"), ems.map { it.service })
        assertEquals(listOf(3, 2, 2), ems.map { it.rows.size })
        assertEquals(listOf("server_id", "host_name", "os_name", "ip_address"), ems[0].rows[0].keys.toList())
        assertEquals("web-01", ems[0].rows[0]["host_name"])
    }

    @Test
    fun `a service whose alias matches no CMDB type gets no type and is skipped`() {
        // Replaces only the sms entry and keeps the real ITSM and EMS connections.
        val data = config.data!! + ("sms" to config.data!!["sms"]!!.copy(cmdbTypeAlias = "NO_SUCH_TYPE"))
        val noType = config.copy(services = setOf("sms"), data = data)
        val itsm = ItsmManager(noType).getITSMData().single()
        assertNull(itsm.cmdbType)
        assertTrue(itsm.attributes.isEmpty())
        // Counting the CIs of class C0001 before and after the run shows that emsExecute writes
        // nothing when the type is missing.
        val ciCount = "select count(*) from cmdb_ci where class_id = 'C0001'"
        val before = SqlExecutor(config).executeQuery(config.itsm!!, ciCount)
        ZeniusManager(noType).emsExecute()
        assertEquals(before, SqlExecutor(config).executeQuery(config.itsm!!, ciCount))
    }

    @Test
    fun `an unknown service name and a wrong password stop the read`() {
        // The key differs from the configured sms only in case, and EmsManager rejects it with
        // NOT_FOUND_SERVICE.
        val unknown = config.copy(services = setOf("SMS"), data = mapOf("SMS" to config.data!!["sms"]!!))
        assertEquals(Constants.ERROR.NOT_FOUND_SERVICE.msg, assertThrows<Exception> { EmsManager(unknown).getEMSData() }.message)
        // Only the EMS password is changed, so only the connection to EMS fails.
        val wrong = config.copy(ems = config.ems!!.copy(password = "wrong"))
        assertEquals(Constants.ERROR.FAILED_GET_CONNECTION.msg, assertThrows<Exception> { EmsManager(wrong).getEMSData() }.message)
    }
}
