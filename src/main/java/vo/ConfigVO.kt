/*
 * Loaded configuration: ITSM and EMS connections, query timeout, services and per-service data
 * mappings.
 */
package vo

data class ConfigVO(
    val itsm: ConnectionVO?,
    val ems: ConnectionVO?,
    val query: QueryVO,
    val services: Set<String>?,
    val data: Map<String, ServiceMappingVO>?
)
