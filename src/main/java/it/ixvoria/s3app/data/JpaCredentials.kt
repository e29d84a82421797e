package it.ixvoria.s3app.data

/**
 * The JPA login of one app user, kept encrypted by CredentialStore.
 */
data class JpaCredentials(
    val username: String,
    val password: String,
)
