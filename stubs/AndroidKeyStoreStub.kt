/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric lacks. Only what the
 * app's SecretBox calls: KeyStore.load/getKey, and KeyGenerator "AES" taking a
 * KeyGenParameterSpec. Keys live in memory by alias. install() registers it.
 */
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "stand-in for tests") {
    private val stored = Collections.synchronizedMap(HashMap<String, SecretKey>())

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    fun install() {
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not in the stand-in")

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineInit(random: SecureRandom?) = unsupported()
        override fun engineInit(keysize: Int, random: SecureRandom?) = unsupported()

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: unsupported()
            // With no key size in the spec this stub makes a 256-bit key, where Android's AES
            // generator defaults to 128 bits; it also ignores the spec's purposes and block modes,
            // which Android binds to the key.
            val bytes = ByteArray(if (s.keySize > 0) s.keySize / 8 else 32).also { SecureRandom().nextBytes(it) }
            return SecretKeySpec(bytes, "AES").also { stored[s.keystoreAlias] = it }
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = stored[alias]
        /**
         * These calls throw here, whereas Android's store answers them.
         */
        override fun engineContainsAlias(alias: String) = unsupported()
        override fun engineIsKeyEntry(alias: String) = unsupported()
        override fun engineDeleteEntry(alias: String) = unsupported()
        override fun engineAliases() = unsupported()
        override fun engineSize() = unsupported()
        override fun engineIsCertificateEntry(alias: String) = unsupported()
        override fun engineGetCertificate(alias: String) = unsupported()
        override fun engineGetCertificateChain(alias: String) = unsupported()
        override fun engineGetCertificateAlias(cert: Certificate) = unsupported()
        override fun engineGetCreationDate(alias: String) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = unsupported()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
    }
}
