/*
 * CMDB type read by Jackson; classId tags the CIs created for a service.
 */
package vo

import com.fasterxml.jackson.annotation.JsonProperty

data class CmdbTypeVO(
    @JsonProperty("class_id") val classId: String,
    @JsonProperty("type_alias") val typeAlias: String,
    @JsonProperty("type_nm") val typeName: String?
)
