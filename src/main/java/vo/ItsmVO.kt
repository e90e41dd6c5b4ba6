package vo

// The CMDB type of one service (null until a type matches) and that type's attributes
data class ItsmVO(val service: String) {
    var cmdbType: CmdbTypeVO? = null
    val attributes: MutableList<CmdbAttributeVO> = mutableListOf()
}
