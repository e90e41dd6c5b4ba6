/*
 * Reads CMDB type and attribute definitions from the ITSM database for the configured services. It
 * first gathers the distinct cmdbTypeAlias values, queries the type rows for those aliases and
 * collects their class_id values. It then queries the attribute rows for those ids. Both queries
 * come from ZeniusManager.zeniusQuery and run on the itsm connection. Finally, each service gets
 * an ItsmVO holding its matching type and that type's attributes, and Jackson converts the row
 * maps into value objects.
 */
package manager.impl

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule

import manager.ZeniusManager

import org.slf4j.LoggerFactory

import provider.SqlExecutor

import vo.CmdbAttributeVO
import vo.CmdbTypeVO
import vo.ConfigVO
import vo.ItsmVO

class ItsmManager(config: ConfigVO) {
    private val logger = LoggerFactory.getLogger(this::class.java)
    private val mapper = ObjectMapper().registerModules(KotlinModule(), JavaTimeModule())
    private var sqlExecutor = SqlExecutor(config)
    private val connectionVO = config.itsm!!
    private val configData = config.data!!
    private val configServices = config.services!!
    fun getITSMData(): List<ItsmVO> {
        logger.debug("Get ITSM information")
        val cmdbTypeAliasSet = getCMDBTypeAlias()
        val typeQuery = ZeniusManager.zeniusQuery.getITSMCMDBTypeList(cmdbTypeAliasSet)
        // A set query is never run with an empty set: `in ()` is not valid SQL
        val typeQueryResult = if (cmdbTypeAliasSet.isEmpty()) listOf() else sqlExecutor.executeQuery(connectionVO, typeQuery)
        val classIdSet = mutableSetOf<String>()
        for (cmdbType in typeQueryResult) {
            // A row whose class_id is not a String throws ClassCastException, and the set drops
            // duplicate ids.
            classIdSet.add(cmdbType["class_id"] as String)
        }
        val attributeQuery = ZeniusManager.zeniusQuery.getITSMCMDBAttributeList(classIdSet)
        val attributeResult = if (classIdSet.isEmpty()) listOf() else sqlExecutor.executeQuery(connectionVO, attributeQuery)
        val resultList = mutableListOf<ItsmVO>()
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        // Every configured service gets an ItsmVO, including a service that matched no type row.
        for (service in configServices) {
            val result = ItsmVO(service)
            for(type in typeQueryResult) {
                // If several type rows share the alias, the last one wins.
                if(type["type_alias"] == configData[service]?.cmdbTypeAlias) {
                    result.cmdbType = mapper.convertValue(type, CmdbTypeVO::class.java)
                }
            }
            for(attribute in attributeResult) {
                if(result.cmdbType?.classId == attribute["class_id"]) {
                    result.attributes.add(mapper.convertValue(attribute, CmdbAttributeVO::class.java))
                }
            }
            resultList.add(result)
        }
        return resultList.toList()
    }
    private fun getCMDBTypeAlias(): Set<String> {
        val cmdbTypeAliasSet = mutableSetOf<String>()
        for(service in configServices) {
            // Services with no data entry or no alias are skipped, and the set merges services
            // that share one alias into a single query value.
            val alias = configData[service]?.cmdbTypeAlias?: continue
            cmdbTypeAliasSet.add(alias)
        }
        return cmdbTypeAliasSet.toSet()
    }
}
