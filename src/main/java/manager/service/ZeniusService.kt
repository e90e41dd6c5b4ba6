/*
 * Builds a SQL select statement for one service mapping and holds one DBConnection shared by all
 * subclasses. The mappingId column comes first, then the values from ci, then those from mapping,
 * then the table name.
 */
package manager.service

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import provider.DBConnection
import vo.ServiceMappingVO

abstract class ZeniusService {
    companion object {
        val dbConnection: DBConnection = DBConnection()
    }
    private val logger: Logger = LoggerFactory.getLogger(this.javaClass)

    fun getQuery(serviceMappingVO: ServiceMappingVO): String {
        // Distinct column names, in insertion order
        val columnSet = mutableSetOf<String>()
        serviceMappingVO.ci?.let {
            for(value in it){
                columnSet.add(value.value)
            }
        }
        serviceMappingVO.mapping?.let {
            for(value in it){
                columnSet.add(value.value)
            }
        }
        // With mappingId "id", ci values a and b, mapping values b and c and table t, this yields
        // "select id, a, b, c from t". The set collapses the repeated b.
        var columnStr = serviceMappingVO.mappingId
        for(column in columnSet){
            columnStr = "$columnStr, $column"
        }
        val query = "select $columnStr from ${serviceMappingVO.table}"
        logger.debug(query)
        return query
    }
}
