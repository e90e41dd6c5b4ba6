/*
 * Maps a service-type string to a new ZeniusService implementation for SMS, NMS or DBMS. The match
 * is exact against the ServiceType values, and any other string is logged and rejected with a
 * plain Exception.
 */
package manager

import constants.Constants

import manager.service.ZeniusService
import manager.service.impl.ZeniusDbms
import manager.service.impl.ZeniusNms
import manager.service.impl.ZeniusSms

import org.slf4j.LoggerFactory

class ZeniusManagerFactory {
    private val logger = LoggerFactory.getLogger(this::class.java)
    fun emsServiceManager(serviceType: String): ZeniusService = when (serviceType) {
        Constants.ServiceType.SMS.value -> ZeniusSms()
        Constants.ServiceType.NMS.value -> ZeniusNms()
        Constants.ServiceType.DBMS.value -> ZeniusDbms()
        else -> {
            logger.error(Constants.ERROR.NOT_FOUND_SERVICE.msg)
            throw Exception(Constants.ERROR.NOT_FOUND_SERVICE.msg)
        }
    }
}
