/*
 * Shared names and literals: the configuration and query file names, enum string keys for
 * connection types, service types, query ids and save types, error messages, and encryptor
 * settings.
 */
package constants

object Constants {

    //configuration file name
    const val CONFIG_FILE = "configuration.yml"

    //query xml file name
    const val QUERY_FILE = "zeniusQuery.xml"

    const val CINO_PREFIX = "Zenius"

    const val CINO_LENGTH = 6

    const val DEFAULT_TIMEOUTSEC = 10

    enum class ConnectionType(val value: String) {
        ITSM("itsm"),
        EMS("ems")
    }

    /**
     * Each value is the exact, case-sensitive string that ZeniusManagerFactory compares a
     * configured service name against, so a new type added here also needs a branch there or the
     * name is rejected.
     */
    enum class ServiceType(val value: String) {
        SMS("sms"),
        NMS("nms"),
        DBMS("dbms")
    }

    /**
     * CONFIG_SERVICE_NOT_FOUND and NOT_FOUND_SERVICE carry the same text, so the message alone
     * does not show which path raised it; the factory uses NOT_FOUND_SERVICE.
     */
    enum class ERROR(val msg: String) {
        CONFIG_FILE_NOT_FOUND("Configuration file does not exist"),
        CONFIG_CONVERTER_CONNECTION("Connection information conversion error in configuration file"),
        CONFIG_CONVERTER_QUERY("Query information conversion error in configuration file"),
        CONFIG_SERVICE_NOT_FOUND("Service does not exist"),
        FAILED_GET_CONNECTION("Failed to get connection"),
        FAILED_CLOSE_CONNECTION("Failed to close connection"),
        NOT_FOUND_SERVICE("Service does not exist"),
        NOT_FOUND_QUERY("Query does not exist")
    }

    enum class QueryId(val value: String) {
        GET_EXISTS_CMDB_CI_LIST("getExistsCmdbCIList"),
        GET_EXISTS_CMDB_CI_DATA_LIST("getExistsCmdbCIDataList"),
        GET_ITSM_CMDB_TYPE_LIST("getITSMCMDBTypeList"),
        GET_ITSM_CMDB_ATTRIBUTE_LIST("getITSMCMDBAttributeList"),
        GET_LAST_CI_NO_TO_SERVICE("getLastCINoToService"),
        GET_ITSM_CMDB_CI_HISTORY("getITSMCMDBCIHistory"),
        GET_ITSM_CMDB_CI_DATA_HISTORY("getITSMCMDMCIDataHistory"),
        DELETE_CMDB_CI_DATA("deleteCmdbCIData"),
        INSERT_CI("insertCI"),
        UPDATE_CI("updateCI"),
        INSERT_CI_DATA("insertCIData"),
        INSERT_CI_HISTORY("insertCIHistory"),
        INSERT_CI_DATA_HISTORY("insertCIDataHistory")
    }

    enum class SaveType(val value: String) {
        CI_CREATE("ci_create"),
        CI_UPDATE("ci_update"),
        CI_DATA_CREATE("ci_data_create"),
        CI_DATA_UPDATE("ci_data_update"),
        CI_DATA_DELETE("ci_data_delete"),
        CI_HISTORY("ci_history"),
        CI_DATA_HISTORY("ci_data_history")
    }

    enum class Encryptor(val value: String) {
        /**
         * This is the standard JCE algorithm name for password-based encryption with an MD5 digest
         * and a DES cipher.
         */
        ALGORITHM("PBEWithMD5AndDES"),
        KEY("ENCRYPTOR_KEY_PLACEHOLDER")
    }
}
