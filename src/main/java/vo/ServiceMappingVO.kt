package vo

/**
 * One data entry: the EMS table, its key column (mappingId), the CI columns (ci) and the CMDB
 * attribute aliases (mapping), each mapped to an EMS column, and the CMDB type alias.
 */
data class ServiceMappingVO(
    val table: String,
    val mappingId: String,
    val ci: Map<String, String>? = null,
    val mapping: Map<String, String>? = null,
    val cmdbTypeAlias: String? = null
)
