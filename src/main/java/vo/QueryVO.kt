package vo

import constants.Constants

// The query section: statement timeout in seconds
data class QueryVO(val timeoutSec: Int = Constants.DEFAULT_TIMEOUTSEC)
