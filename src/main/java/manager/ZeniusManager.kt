/*
 * Copies each service's EMS rows into ITSM CMDB CIs with their attribute data. emsExecute pairs
 * the ITSM type and attributes of every service with its EMS rows by service name, skips a service
 * that has no CMDB type or no rows, and passes the rest to saveService. saveService loads the
 * service's existing CIs and their data and decides for each row whether to create, update or
 * leave its CI. It then hands every write and the history inserts to one executeSave call, so a
 * service commits or rolls back as a whole. Exceptions are not caught here, so one ends the run
 * for the services after it.
 */
package manager

import constants.Constants.CINO_LENGTH
import constants.Constants.CINO_PREFIX
import constants.Constants.SaveType
import manager.impl.EmsManager
import manager.impl.ItsmManager
import org.slf4j.LoggerFactory
import provider.SqlExecutor
import provider.sql.ZeniusQuery
import vo.ConfigVO
import vo.ItsmVO
import vo.ServiceMappingVO
import java.util.UUID

class ZeniusManager(private val config: ConfigVO) {
    companion object {
        val factory = ZeniusManagerFactory()
        val zeniusQuery = ZeniusQuery()
        // The CI columns that insertCI and updateCI set first, in their parameter order
        private val CI_COLUMNS = listOf("ci_nm", "ci_desc")
    }
    private val logger = LoggerFactory.getLogger(this::class.java)
    private val sqlExecutor = SqlExecutor(config)

    fun emsExecute() {
        val itsmDataList = ItsmManager(config).getITSMData()
        val emsDataList = EmsManager(config).getEMSData()
        for (itsmVO in itsmDataList) {
            // A service with no EMS entry gets an empty row list and is not saved.
            val rows = emsDataList.firstOrNull { it.service == itsmVO.service }?.rows ?: listOf()
            logger.info("[${itsmVO.service}] CMDB type ${itsmVO.cmdbType}, attributes ${itsmVO.attributes}")
            logger.info("[${itsmVO.service}] ${rows.size} EMS rows $rows")
            if (itsmVO.cmdbType == null) {
                logger.warn("[${itsmVO.service}] No CMDB type matches, skipped")
                continue
            }
            // Throws if config.data is null or has no entry for the service.
            if (rows.isNotEmpty()) saveService(itsmVO, config.data!![itsmVO.service]!!, rows)
        }
    }

    /**
     * Creates a CI for each EMS row with none, and updates a CI whose columns or data differ from its
     * row; both are then written to the history, all in one transaction.
     */
    private fun saveService(itsmVO: ItsmVO, serviceMapping: ServiceMappingVO, rows: List<Map<String, Any?>>) {
        val itsm = config.itsm!!
        val classId = itsmVO.cmdbType!!.classId
        // Rows with the same key collapse to the last one, and a null key becomes the string
        // "null".
        val rowMap = rows.associateBy { it[serviceMapping.mappingId].toString() }
        val ciMap = sqlExecutor.executeQuery(itsm, zeniusQuery.getExistsCmdbCIList(rowMap.keys))
            .filter { it["class_id"] == classId }.associateBy { it["mapping_key"] as String }
        val ciIdSet = ciMap.values.map { it["ci_id"] as String }.toSet()
        val ciDataMap = if (ciIdSet.isEmpty()) mapOf() else sqlExecutor.executeQuery(itsm, zeniusQuery.getExistsCmdbCIDataList(ciIdSet))
            .groupBy { it["ci_id"] }.mapValues { (_, data) -> data.associate { it["attribute_id"] to it["value"] } }
        // Read only when a row needs a new CI
        val lastCINo by lazy {
            // Strips the prefix and parses the rest; when no CI number is found, counting starts
            // at 0.
            val ciNo = sqlExecutor.executeQuery(itsm, zeniusQuery.getLastCINoToService(CINO_PREFIX)).firstOrNull()?.get("ci_no")
            (ciNo as String?)?.removePrefix(CINO_PREFIX)?.toInt() ?: 0
        }
        val saves = mutableListOf<Pair<String, List<Any?>>>()
        val savedIdSet = mutableSetOf<String>()
        var created = 0
        for ((mappingKey, row) in rowMap) {
            val ciValues = CI_COLUMNS.map { column -> serviceMapping.ci?.get(column)?.let { row[it]?.toString() } }
            val ciData = itsmVO.attributes.filter { serviceMapping.mapping?.containsKey(it.attributeAlias) == true }
                .associate { it.attributeId to row[serviceMapping.mapping!![it.attributeAlias]]?.toString() }
            val ci = ciMap[mappingKey]
            val ciId = ci?.get("ci_id") as String? ?: UUID.randomUUID().toString()
            if (ci == null) {
                created++
                val ciNo = CINO_PREFIX + "${lastCINo + created}".padStart(CINO_LENGTH, '0')
                saves.add(save(SaveType.CI_CREATE) to ciValues + listOf(ciId, ciNo, classId, mappingKey))
            } else if (CI_COLUMNS.map { ci[it] } == ciValues && ciDataMap[ciId].orEmpty() == ciData) {
                continue
            } else {
                saves.add(save(SaveType.CI_UPDATE) to ciValues + ciId)
                // The delete is queued before the data inserts below, so an updated CI's old data
                // is replaced, not merged.
                saves.add(save(SaveType.CI_DATA_DELETE) to listOf(ciId))
            }
            val dataSaveType = if (ci == null) SaveType.CI_DATA_CREATE else SaveType.CI_DATA_UPDATE
            ciData.forEach { (attributeId, value) -> saves.add(save(dataSaveType) to listOf(ciId, attributeId, value)) }
            savedIdSet.add(ciId)
        }
        if (savedIdSet.isNotEmpty()) {
            // The history queries run after the saves in the same transaction, so they read the
            // new rows.
            sqlExecutor.executeSave(itsm, saves, listOf(
                zeniusQuery.getITSMCMDBCIHistory(savedIdSet) to save(SaveType.CI_HISTORY),
                zeniusQuery.getITSMCMDMCIDataHistory(savedIdSet) to save(SaveType.CI_DATA_HISTORY)
            ))
        }
        // savedIdSet holds both created and updated CIs; the rows left over are unchanged.
        val updated = savedIdSet.size - created
        logger.info("[${itsmVO.service}] CI created $created, updated $updated, unchanged ${rowMap.size - created - updated}")
    }

    private fun save(saveType: SaveType) = zeniusQuery.getSaveQuery(saveType.value)
}
