/*
 * Entry point: main sets the JVM default time zone to UTC, then emsLauncher builds the
 * configuration by passing initProcessor's result through standardPBEStringEncryptor and hands it
 * to ZeniusManager for one emsExecute run.
 */
import java.util.TimeZone

import manager.ZeniusManager

import org.slf4j.LoggerFactory

import provider.InitProvider

import vo.ConfigVO

class ZeniusEmsMain {
    companion object {
        val initProvider = InitProvider()
    }
    private val logger = LoggerFactory.getLogger(this::class.java)
    private lateinit var config: ConfigVO
    fun emsLauncher() {
        logger.info("Zenius EMS Module Start")
        config = initProvider.standardPBEStringEncryptor(initProvider.initProcessor())
        logger.info("Service list -> ${config.services}")
        ZeniusManager(config).emsExecute()
        logger.info("Zenius EMS Module End")
    }
}

fun main(args: Array<String>) {
    // This runs before any other work, so every later date conversion that uses the default zone
    // uses UTC.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    ZeniusEmsMain().emsLauncher()
}
