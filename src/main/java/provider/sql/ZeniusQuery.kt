/*
 * Loads named SQL text templates from an XML resource once, at construction, and hands them out by
 * id. Each getter looks up its template in queryMap, logs and throws when the template is missing
 * or blank, and then replaces every "?" with either a comma-separated list of quoted values built
 * by setToStr or one escaped prefix. getSaveQuery instead picks a template by save type and
 * returns it unchanged. Because loading happens in init, a parse failure only shows up later, as a
 * NOT_FOUND_QUERY exception from a lookup.
 */
package provider.sql

import constants.Constants.ERROR
import constants.Constants.QUERY_FILE
import constants.Constants.QueryId
import constants.Constants.SaveType
import javax.xml.parsers.DocumentBuilderFactory
import org.slf4j.LoggerFactory
import org.w3c.dom.Element

class ZeniusQuery {

    /**
     * Maps each node element's id attribute to its trimmed text. It is filled only in init and
     * read by every getter. When two nodes share an id, the later one in document order overwrites
     * the earlier.
     */
    private val queryMap = mutableMapOf<String,String>()
    private val logger = LoggerFactory.getLogger(this.javaClass)

    init {

        logger.info("[zeniusQuery.xml] initialize")

        try{

            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            documentBuilderFactory.isIgnoringElementContentWhitespace = true
            // These three features stop the parser from resolving external general entities and
            // external parameter entities, and from fetching an external DTD, so parsing reads
            // only the query file itself.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)

            val xml = documentBuilderFactory.newDocumentBuilder().parse(QUERY_FILE)
            // getElementsByTagName collects every descendant "node" element at any depth, in
            // document order, so how the nodes are nested in the file does not matter.
            xml.documentElement.getElementsByTagName("node").apply {
                repeat(this.length) {
                    val element = this.item(it) as Element
                    // Trimming drops leading and trailing whitespace around the SQL text, so
                    // indentation in the XML is not stored.
                    queryMap[element.getAttribute("id")] = element.textContent.trim()
                }
            }

        } catch(e:Exception) {
            // The exception is swallowed here, so construction still succeeds. The map keeps
            // whatever entries were added before the failure, and lookups of the other ids throw
            // later.
            logger.error("Error converting [zeniusQuery.xml]")
            e.printStackTrace()
        }

    }


    /**
     * Returns the GET_EXISTS_CMDB_CI_LIST template with each "?" replaced by the quoted mapping
     * keys. A null or empty template is logged and raised as a plain Exception. The getters below
     * follow the same lookup, check and substitute pattern, each with its own query id.
     */
    fun getExistsCmdbCIList(mappingKeys: Set<String>): String {

        val queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_LIST.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        // String.replace swaps every "?" in the template, not only the first, so all markers
        // receive the same list. For keys {"K1","K2"}, each marker becomes 'K1', 'K2'.
        return queryStr.replace("?",setToStr(mappingKeys))

    }

    fun getExistsCmdbCIDataList(ciIdSet: Set<String>): String {

        val queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?",setToStr(ciIdSet))

    }

    fun getITSMCMDBTypeList(aliasSet: Set<String>) :String{
        val queryStr = queryMap[QueryId.GET_ITSM_CMDB_TYPE_LIST.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_ITSM_CMDB_TYPE_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?",setToStr(aliasSet))
    }

    fun getITSMCMDBAttributeList(classIdSet: Set<String>) :String{

        val queryStr = queryMap[QueryId.GET_ITSM_CMDB_ATTRIBUTE_LIST.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_ITSM_CMDB_ATTRIBUTE_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }
        return queryStr.replace("?",setToStr(classIdSet))
    }

    /**
     * Unlike the set-based getters, this one inserts a single value without surrounding quotes, so
     * the template itself must supply them.
     */
    fun getLastCINoToService(ciNoPrefix: String): String {
        val queryStr = queryMap[QueryId.GET_LAST_CI_NO_TO_SERVICE.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_LAST_CI_NO_TO_SERVICE.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        // Each single quote is doubled, so a prefix of AB'C is inserted as AB''C.
        return queryStr.replace("?", ciNoPrefix.replace("'", "''"))
    }

    fun getITSMCMDBCIHistory(ciIdSet: Set<String>):String{

        val queryStr = queryMap[QueryId.GET_ITSM_CMDB_CI_HISTORY.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_ITSM_CMDB_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?",setToStr(ciIdSet))

    }

    fun getITSMCMDMCIDataHistory(ciIdSet: Set<String>):String{
        val queryStr = queryMap[QueryId.GET_ITSM_CMDB_CI_DATA_HISTORY.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_ITSM_CMDB_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?",setToStr(ciIdSet))

    }

    /**
     * Builds the same deletion text that getSaveQuery returns unfilled for CI_DATA_DELETE, but
     * with the ids already substituted.
     */
    fun deleteCmdbCIData(ciIdSet: Set<String>): String{
        val queryStr = queryMap[QueryId.DELETE_CMDB_CI_DATA.value]
        if(queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.DELETE_CMDB_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }
        return queryStr.replace("?",setToStr(ciIdSet))
    }

    /**
     * Chooses a template by the string value of a SaveType and returns it with its "?" markers
     * left in place. The missing-template check matches the getters above.
     */
    fun getSaveQuery(saveType: String): String {
        var query = ""

        when(saveType){
            SaveType.CI_CREATE.value -> {
                val queryStr = queryMap[QueryId.INSERT_CI.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.INSERT_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }
            SaveType.CI_UPDATE.value -> {
                val queryStr = queryMap[QueryId.UPDATE_CI.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.UPDATE_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }
            // Creating and updating CI data both resolve to the INSERT_CI_DATA template.
            SaveType.CI_DATA_CREATE.value, SaveType.CI_DATA_UPDATE.value -> {
                val queryStr = queryMap[QueryId.INSERT_CI_DATA.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.INSERT_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }
            SaveType.CI_DATA_DELETE.value -> {
                val queryStr = queryMap[QueryId.DELETE_CMDB_CI_DATA.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.DELETE_CMDB_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }
            SaveType.CI_HISTORY.value -> {
                val queryStr = queryMap[QueryId.INSERT_CI_HISTORY.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.INSERT_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }
            SaveType.CI_DATA_HISTORY.value -> {
                val queryStr = queryMap[QueryId.INSERT_CI_DATA_HISTORY.value]
                if(queryStr.isNullOrEmpty()) {
                    logger.error("[${QueryId.INSERT_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")
                    throw Exception(ERROR.NOT_FOUND_QUERY.msg)
                }

                query = queryStr
            }

        }

        // A saveType that matches no branch falls through the when and returns the initial empty
        // string rather than throwing.
        return query

    }

    // Joins the values into a comma-separated list of quoted SQL literals
    private fun setToStr(set: Set<String>):String{
        // Iteration follows the set's own order, so a LinkedHashSet keeps insertion order in the
        // output. An empty set yields an empty string.
        var str = ""

        set.forEachIndexed { idx, alias ->
            if(idx>0) str+=", "
            // Doubling single quotes keeps each value inside its literal, so a value a'b becomes
            // 'a''b'.
            str += "'${alias.replace("'", "''")}'"
        }

        return str

    }

}
