/*
 * Loads the YAML configuration file into a ConfigVO. getReadFile locates the file, getYmlFileToMap
 * parses it into a generic ordered map, and each section (connection, query, service, data) is
 * converted on its own into the matching value objects. Credentials stay encrypted until
 * standardPBEStringEncryptor is called on the returned ConfigVO, so it must run after
 * initProcessor. A missing file raises FileNotFoundException, and a failed connection, query or
 * service conversion is rethrown as ExceptionInInitializerError.
 */
package provider

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule
import constants.Constants
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import vo.ConfigVO
import vo.ConnectionVO
import vo.QueryVO
import vo.ServiceMappingVO
import java.io.File
import java.io.FileNotFoundException

class InitProvider {
    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * This mapper only converts already-parsed map values through convertValue. KotlinModule lets
     * it build Kotlin classes through their constructors.
     */
    private val mapper: ObjectMapper = ObjectMapper().registerModules(
        KotlinModule(),
        JavaTimeModule()
    )

    init {
        // Extra keys in any section are ignored instead of failing the conversion.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }

    fun initProcessor(): ConfigVO {
        val configFile: File  = getReadFile()
        return getYmlToVo(configFile)
    }

    // Decrypts the itsm and ems credentials in place
    fun standardPBEStringEncryptor(config: ConfigVO): ConfigVO {
        val encryptor = StandardPBEStringEncryptor()
        encryptor.setAlgorithm(Constants.Encryptor.ALGORITHM.value)
        encryptor.setPassword(Constants.Encryptor.KEY.value)
        // The !! throws NullPointerException if the itsm or ems section was absent. The same
        // ConfigVO is changed and returned.
        config.itsm!!.username = encryptor.decrypt(config.itsm!!.username)
        config.itsm!!.password = encryptor.decrypt(config.itsm!!.password)
        config.ems!!.username = encryptor.decrypt(config.ems!!.username)
        config.ems!!.password = encryptor.decrypt(config.ems!!.password)
        return config
    }


    private fun getYmlToVo(configFile: File): ConfigVO{
        logger.debug("Converter Map to ConfigVO")
        val ymlMap = getYmlFileToMap(configFile)
        val connections = getConnections(ymlMap)
        // A connection name missing from the YAML yields null here, because map lookup returns
        // null for absent keys.
        return ConfigVO(
            itsm = connections[Constants.ConnectionType.ITSM.value],
            ems = connections[Constants.ConnectionType.EMS.value],
            query = getQuery(ymlMap),
            services = getServices(ymlMap),
            data =getServiceMapping(ymlMap),
        )
    }

    private fun getServiceMapping(ymlMap: LinkedHashMap<String, Any>): LinkedHashMap<String, ServiceMappingVO> {
        // Unlike the other sections, a conversion error here is not wrapped and reaches the caller
        // as thrown by Jackson.
        return mapper.convertValue(ymlMap["data"],serviceMappingType())
    }

    private fun getQuery(ymlMap: LinkedHashMap<String, Any>): QueryVO {
        logger.debug("Converter Map[query]")
        return try {
            mapper.convertValue(ymlMap["query"], QueryVO::class.java)
        } catch (e: Exception) {
            logger.error(Constants.ERROR.CONFIG_CONVERTER_QUERY.msg)
            throw ExceptionInInitializerError(Constants.ERROR.CONFIG_CONVERTER_QUERY.msg)
        }
    }

    private fun getYmlFileToMap(configFile: File): LinkedHashMap<String, Any> {
        logger.debug("Converter [${configFile.name}] file to Map")
        // A separate mapper is needed because parsing YAML text requires a YAMLFactory, while the
        // shared mapper only converts values.
        val ymlMapper = ObjectMapper(YAMLFactory())
        ymlMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        return ymlMapper.readValue(configFile,ymlMapType())
    }

    private fun getServices(ymlMap: LinkedHashMap<String, Any>): Set<String> {
        logger.debug("Converter Map[service]")
        val services: MutableSet<String> = mutableSetOf()
        try {
            // The LinkedHashSet target keeps the YAML list order and drops duplicate service
            // names. The order survives toSet.
            services.addAll(mapper.convertValue(ymlMap["service"], servicesType()))
        } catch (e: Exception) {
            logger.error(Constants.ERROR.CONFIG_SERVICE_NOT_FOUND.msg)
            throw ExceptionInInitializerError(Constants.ERROR.CONFIG_SERVICE_NOT_FOUND.msg)
        }
        return services.toSet()
    }

    private fun getConnections(ymlMap: LinkedHashMap<String, Any>): Map<String, ConnectionVO> {
        logger.debug("Converter Map[connection]")
        val connections: MutableMap<String, ConnectionVO> = mutableMapOf()
        try {
            val connectionMap: LinkedHashMap<String, Any> = mapper.convertValue(ymlMap["connection"], connectionMapType())
            // Each named connection block is converted separately, and its key becomes the lookup
            // name used in getYmlToVo.
            for((key, value) in connectionMap){
                connections[key] = mapper.convertValue(value, ConnectionVO::class.java)
            }
        } catch (e: Exception) {
            logger.error(Constants.ERROR.CONFIG_CONVERTER_CONNECTION.msg)
            throw ExceptionInInitializerError(Constants.ERROR.CONFIG_CONVERTER_CONNECTION.msg)
        }
        return connections.toMap()
    }

    private fun getReadFile(): File {
        logger.debug("Read [configuration.yml] file")
        val file: File = File(Constants.CONFIG_FILE)
        // The existence check lets a missing file fail with the configured message instead of a
        // parser error.
        if (!file.exists()) {
            logger.error(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg)
            throw FileNotFoundException(Constants.ERROR.CONFIG_FILE_NOT_FOUND.msg)
        }
        return file
    }
    /**
     * The anonymous TypeReference subclasses keep the generic type arguments available to Jackson,
     * which would otherwise be erased at runtime.
     */
    private fun serviceMappingType() = object : TypeReference<LinkedHashMap<String, ServiceMappingVO>>() {}
    private fun ymlMapType() = object : TypeReference<LinkedHashMap<String, Any>>() {}
    private fun servicesType() = object : TypeReference<LinkedHashSet<String>>() {}
    private fun connectionMapType() = object : TypeReference<LinkedHashMap<String, Any>>() {}
}
