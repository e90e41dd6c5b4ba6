package vo

// username and password are read encrypted and replaced by their decrypted values
data class ConnectionVO(
    val host: String,
    val port: Int,
    val database: String,
    var username: String,
    var password: String
)
