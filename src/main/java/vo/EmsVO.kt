package vo

// The EMS rows of one service, each a map of column name to value
data class EmsVO(val service: String, val rows: List<Map<String, Any?>>)
