/*
 * Loads EMS data for the configured services. For each config.data entry whose name is also in
 * config.services, it gets a query built from that entry's mapping by the factory's service, runs
 * it on the ems connection and wraps the rows in an EmsVO.
 */
package manager.impl

import manager.ZeniusManager

import org.slf4j.LoggerFactory

import provider.SqlExecutor

import vo.ConfigVO
import vo.EmsVO

class EmsManager(config: ConfigVO) {
    private val logger = LoggerFactory.getLogger(this::class.java)
    private var sqlExecutor = SqlExecutor(config)
    /**
     * The !! checks make construction throw NullPointerException when ems, data or services is
     * missing from the config.
     */
    private val connectionVO = config.ems!!
    private val configData = config.data!!
    private val configServices = config.services!!
    fun getEMSData(): List<EmsVO> {
        logger.debug("Get EMS information")
        val emsDataList: MutableList<EmsVO> = mutableListOf()
        for ((serviceName, serviceMapping) in configData) {
            if(serviceName in configServices) {
                logger.debug("$serviceName Query")
                val query = ZeniusManager.factory.emsServiceManager(serviceName).getQuery(serviceMapping)
                val resultList = sqlExecutor.executeQuery(connectionVO, query)
                emsDataList.add(EmsVO(serviceName, resultList))
            }
        }
        return emsDataList.toList()
    }
}
