package it.ixvoria.s3app.data

/**
 * The portal login kept on the device by CredentialStore.
 */
data class StoredCredentials(
    val username: String,
    val password: String,
)
