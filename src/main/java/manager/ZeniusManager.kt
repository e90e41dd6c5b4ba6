package manager

import manager.impl.EmsManager
import manager.impl.ItsmManager
import org.slf4j.LoggerFactory
import provider.sql.ZeniusQuery
import vo.ConfigVO

class ZeniusManager(private val config: ConfigVO) {
    companion object {
        val factory = ZeniusManagerFactory()
        val zeniusQuery = ZeniusQuery()
    }
    private val logger = LoggerFactory.getLogger(this::class.java)

    fun emsExecute() {
        val itsmDataList = ItsmManager(config).getITSMData()
        val emsDataList = EmsManager(config).getEMSData()
        for (itsmVO in itsmDataList) {
            val rows = emsDataList.firstOrNull { it.service == itsmVO.service }?.rows ?: listOf()
            logger.info("[${itsmVO.service}] CMDB type ${itsmVO.cmdbType}, attributes ${itsmVO.attributes}")
            logger.info("[${itsmVO.service}] ${rows.size} EMS rows $rows")
        }
    }
}
