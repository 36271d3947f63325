/*
 * Pairs a refresh token with a user id, both as strings.
 */
package brinovex.com.prime.models.input

data class RefreshTokenIp(val refreshToken: String, val userId: String)
