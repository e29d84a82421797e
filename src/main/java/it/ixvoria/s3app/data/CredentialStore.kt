/*
 * Keeps the app login, a per-user Twproject API key and per-user JPA credentials in private
 * SharedPreferences. Each value is AES-GCM encrypted under a single Android Keystore key and
 * stored as a "v2:" string. load() also pulls a login left in the older EncryptedSharedPreferences
 * store, re-encrypts it into the new format and deletes the old copy. Each load method catches
 * every failure, including a bad format, a wrong key or broken JSON, and returns null.
 */
package it.ixvoria.s3app.data

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

/**
 * One instance works on the app-context preferences. The Keystore key is looked up again on every
 * encrypt and decrypt, so separate instances share the same key.
 */
class CredentialStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = createPreferences(appContext)

    /**
     * Replaces any earlier login. apply() writes to disk in the background.
     */
    fun save(username: String, password: String) {
        val payload = JSONObject()
            .put("username", username)
            .put("password", password)
        prefs.edit().putString(KEY_CREDENTIALS, encrypt(payload.toString())).apply()
    }

    fun load(): StoredCredentials? {
        var stored = prefs.getString(KEY_CREDENTIALS, null)
        if (stored == null) {
            // The old store is read only when no new-format entry exists. A value found there is
            // removed from it and re-encrypted in the "v2:" format, so later loads skip the
            // reflection path and a later clear() leaves nothing behind to migrate again.
            stored = loadLegacyEncryptedPayload(appContext)
            if (stored != null) prefs.edit().putString(KEY_CREDENTIALS, encrypt(stored)).apply()
        }
        if (stored == null) return null
        // A malformed payload, a GCM tag check failure or invalid JSON all come back as null, the
        // same result as having nothing stored.
        return runCatching {
            val json = JSONObject(decryptIfNeeded(stored))
            StoredCredentials(
                username = json.lossyString("username"),
                password = json.lossyString("password")
            )
        }.getOrNull()
    }

    fun clear() {
        prefs.edit().remove(KEY_CREDENTIALS).apply()
    }

    /**
     * The key is trimmed before it is encrypted, and it is trimmed again on load.
     */
    fun saveTwprojectApiKey(appUsername: String, apiKey: String) {
        prefs.edit().putString(twprojectKey(appUsername), encrypt(apiKey.trim())).apply()
    }

    fun loadTwprojectApiKey(appUsername: String): String? {
        val stored = prefs.getString(twprojectKey(appUsername), null) ?: return null
        // A key that decrypts to blank text is reported as absent.
        return runCatching { decryptIfNeeded(stored).trim() }.getOrNull()?.takeIf { it.isNotBlank() }
    }

    fun clearTwprojectApiKey(appUsername: String) {
        prefs.edit().remove(twprojectKey(appUsername)).apply()
    }

    fun saveJpaCredentials(appUsername: String, credentials: JpaCredentials) {
        val payload = JSONObject()
            .put("username", credentials.username)
            .put("password", credentials.password)
        prefs.edit().putString(jpaKey(appUsername), encrypt(payload.toString())).apply()
    }

    /**
     * Like load(), any decrypt or parse error yields null rather than an exception.
     */
    fun loadJpaCredentials(appUsername: String): JpaCredentials? {
        val stored = prefs.getString(jpaKey(appUsername), null) ?: return null
        return runCatching {
            val json = JSONObject(decryptIfNeeded(stored))
            JpaCredentials(username = json.lossyString("username"), password = json.lossyString("password"))
        }.getOrNull()
    }

    fun clearJpaCredentials(appUsername: String) {
        prefs.edit().remove(jpaKey(appUsername)).apply()
    }

    private companion object {
        private const val PREFS_NAME = "s3_app_credentials"
        private const val KEY_CREDENTIALS = "credentials"
        private const val ENCRYPTED_PREFIX = "v2:"
        private const val KEY_ALIAS = "s3_app_credentials_key"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_TAG_BITS = 128

        /**
         * For example, " Mario.Rossi@X " is trimmed and lowercased to "mario.rossi@x", then "@"
         * becomes "_", giving "twproject_api_key_mario.rossi_x". Usernames that differ only in
         * replaced characters map to the same key.
         */
        fun twprojectKey(appUsername: String): String {
            val normalized = appUsername.trim().lowercase()
            val safe = normalized.replace(Regex("[^a-z0-9_.-]"), "_")
            return "twproject_api_key_$safe"
        }

        // Same per-user naming as twprojectKey: "jpa_credentials_<safe username>".
        fun jpaKey(appUsername: String): String =
            "jpa_credentials_" + appUsername.trim().lowercase().replace(Regex("[^a-z0-9_.-]"), "_")

        /**
         * The legacy store is opened with the same PREFS_NAME.
         */
        fun createPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }

        // Reads credentials left in the old EncryptedSharedPreferences store, via reflection, and
        // removes them from it.
        fun loadLegacyEncryptedPayload(context: Context): String? {
            // If the androidx security library is not on the classpath, Class.forName throws, and
            // runCatching turns that and any later failure into null.
            return runCatching {
                val masterKeyClass = Class.forName("androidx.security.crypto.MasterKey")
                val masterKeyBuilderClass = Class.forName("androidx.security.crypto.MasterKey\$Builder")
                val masterKeySchemeClass = Class.forName("androidx.security.crypto.MasterKey\$KeyScheme")
                val encryptedPrefsClass = Class.forName("androidx.security.crypto.EncryptedSharedPreferences")
                val prefKeySchemeClass = Class.forName("androidx.security.crypto.EncryptedSharedPreferences\$PrefKeyEncryptionScheme")
                val prefValueSchemeClass = Class.forName("androidx.security.crypto.EncryptedSharedPreferences\$PrefValueEncryptionScheme")

                // Builds a MasterKey with the AES256_GCM scheme, which is the same setup the old
                // store was written with.
                val builder = masterKeyBuilderClass.getConstructor(Context::class.java).newInstance(context)
                masterKeyBuilderClass.getMethod("setKeyScheme", masterKeySchemeClass)
                    .invoke(builder, enumValue(masterKeySchemeClass, "AES256_GCM"))
                val masterKey = masterKeyBuilderClass.getMethod("build").invoke(builder)

                val create = encryptedPrefsClass.getMethod(
                    "create",
                    Context::class.java,
                    String::class.java,
                    masterKeyClass,
                    prefKeySchemeClass,
                    prefValueSchemeClass
                )
                // create is a static method, so it is invoked with a null receiver. The returned
                // object is used through the plain SharedPreferences interface.
                val encryptedPrefs = create.invoke(
                    null,
                    context,
                    PREFS_NAME,
                    masterKey,
                    enumValue(prefKeySchemeClass, "AES256_SIV"),
                    enumValue(prefValueSchemeClass, "AES256_GCM")
                ) as SharedPreferences
                // The old entry is removed only when a value was found. The returned string is the
                // plain JSON text, which decryptIfNeeded passes through unchanged.
                encryptedPrefs.getString(KEY_CREDENTIALS, null)
                    ?.also { encryptedPrefs.edit().remove(KEY_CREDENTIALS).apply() }
            }.getOrNull()
        }

        /**
         * Finds an enum constant by its name. If the name is missing, first throws, and that error
         * is caught by the runCatching in the caller.
         */
        fun enumValue(enumClass: Class<*>, name: String): Any {
            return enumClass.enumConstants!!.first { (it as Enum<*>).name == name }!!
        }

        // Output format: "v2:<base64 iv>:<base64 ciphertext>"
        fun encrypt(plainText: String): String {
            // No IV is supplied, so the Keystore provider generates a fresh random IV on each
            // call. The key's setRandomizedEncryptionRequired(true) demands this.
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey())
            val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            val iv = encode(cipher.iv)
            val payload = encode(encrypted)
            return "$ENCRYPTED_PREFIX$iv:$payload"
        }

        /**
         * Text without the "v2:" prefix is returned as is. This is how the legacy plaintext
         * payload gets through before it is re-encrypted.
         */
        fun decryptIfNeeded(raw: String): String {
            if (!raw.startsWith(ENCRYPTED_PREFIX)) return raw
            // Base64 output never contains ':', so the first ':' after the prefix always separates
            // the IV from the ciphertext.
            val parts = raw.removePrefix(ENCRYPTED_PREFIX).split(':', limit = 2)
            // require throws IllegalArgumentException, which the callers' runCatching turns into
            // null.
            require(parts.size == 2) { "Formato credenziali non valido." }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The tag length must match the 128 bits used when encrypting. doFinal fails if the
            // data was altered or the key was replaced.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(GCM_TAG_BITS, decode(parts[0])))
            return cipher.doFinal(decode(parts[1])).toString(Charsets.UTF_8)
        }

        fun secretKey(): SecretKey {
            // load(null) must run before an AndroidKeyStore instance can be queried.
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            val existing = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
            // Reusing the existing entry is what makes earlier ciphertexts readable. Generating a
            // new key under the same alias would make every stored value fail to decrypt.
            if (existing != null) return existing.secretKey

            // This runs only on first use, or after the alias has been deleted. The generated key
            // stays in the Keystore under KEY_ALIAS.
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
            keyGenerator.init(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true)
                    .build()
            )
            return keyGenerator.generateKey()
        }

        fun encode(bytes: ByteArray): String {
            // NO_WRAP keeps the output free of line breaks, so each stored value stays on one line
            // and splits cleanly on ':'.
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        fun decode(value: String): ByteArray {
            return Base64.decode(value, Base64.NO_WRAP)
        }
    }
}
