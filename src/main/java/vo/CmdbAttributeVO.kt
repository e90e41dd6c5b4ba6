/*
 * CMDB attribute read by Jackson; attributeAlias is matched against the keys of a service's
 * mapping.
 */
package vo

import com.fasterxml.jackson.annotation.JsonProperty

data class CmdbAttributeVO(
    @JsonProperty("attribute_id") val attributeId: String,
    @JsonProperty("class_id") val classId: String,
    @JsonProperty("attribute_alias") val attributeAlias: String,
    @JsonProperty("attribute_nm") val attributeName: String?
)
