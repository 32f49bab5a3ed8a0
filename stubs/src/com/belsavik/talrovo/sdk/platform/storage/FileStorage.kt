// Stand-in for the ticketing SDK (the maker's SDK can't be had): its storage and the three jobs that move a
// previous install's layout into the current one. Current layout: the folder "talrovo" in the app's files,
// the master key in its file "master.key", each value AES-GCM encrypted in "<key>.gcm". Previous layout: the
// folder "belsavik", the master key (Base64) in the preferences "talrovo_storage", values AES-CBC in "<key>.cbc".
package com.belsavik.talrovo.sdk.platform.storage

import android.content.Context
import android.util.Base64
import com.belsavik.talrovo.sdk.fail
import java.io.File
import java.net.URLEncoder
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class FileStorageException(message: String, cause: Throwable? = null) : Exception(message, cause)

internal const val FOLDER = "talrovo"
internal const val PREVIOUS_FOLDER = "belsavik"
internal const val PREVIOUS_PREFERENCES = "talrovo_storage"
internal const val PREVIOUS_MASTER_KEY = "master_key"
private const val KEY_FILE = "master.key"

internal class FileStorage(context: Context) {
    private val folder = File(context.filesDir, FOLDER)
    private val migrationExecutor = FileStorageMigrationExecutor(
        MigrateToTalrovoFolderJob(context),
        MigrateMasterKeyJob(context),
        MigrateToGcmEncryptionJob(context)
    ).apply { startAsyncMigration() }

    // Read once, after the migration has put the key file in place (every use waits for it first)
    private val masterKey by lazy { masterKey(folder) }

    fun get(key: String): ByteArray {
        val file = fileFor(key)
        if (!file.exists()) fail("NOT_FOUND", "Nothing is stored under $key")
        return gcm(Cipher.DECRYPT_MODE, masterKey, file.readBytes())
    }

    fun save(key: String, value: ByteArray) = fileFor(key).writeBytes(gcm(Cipher.ENCRYPT_MODE, masterKey, value))

    fun delete(key: String) {
        fileFor(key).delete()
    }

    fun clear() {
        waitForMigration()
        folder.listFiles { file -> file.name.endsWith(".gcm") }?.forEach { it.delete() }
    }

    private fun fileFor(key: String): File {
        waitForMigration()
        folder.mkdirs()
        return File(folder, URLEncoder.encode(key, "UTF-8") + ".gcm")
    }

    private fun waitForMigration() = try {
        migrationExecutor.waitForMigrationToFinish()
    } catch (e: FileStorageException) {
        fail("STORAGE_MIGRATION_FAILED", "${e.message}: ${e.cause}")
    }
}

/** The folder's master key, made on first use. */
private fun masterKey(folder: File): SecretKeySpec {
    val keyFile = File(folder, KEY_FILE)
    if (!keyFile.exists()) {
        folder.mkdirs()
        keyFile.writeBytes(ByteArray(32).also { SecureRandom().nextBytes(it) })
    }
    return SecretKeySpec(keyFile.readBytes(), "AES")
}

/** AES-GCM; the 12-byte IV leads the encrypted bytes. */
private fun gcm(mode: Int, key: SecretKeySpec, data: ByteArray): ByteArray {
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    if (mode == Cipher.ENCRYPT_MODE) {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        cipher.init(mode, key, GCMParameterSpec(128, iv))
        return iv + cipher.doFinal(data)
    }
    cipher.init(mode, key, GCMParameterSpec(128, data, 0, 12))
    return cipher.doFinal(data, 12, data.size - 12)
}

/** Moves the previous folder's files into the current folder. */
class MigrateToTalrovoFolderJob(private val context: Context) {
    fun migrate() {
        val previous = File(context.filesDir, PREVIOUS_FOLDER)
        val files = previous.listFiles() ?: return
        val folder = File(context.filesDir, FOLDER).apply { mkdirs() }
        files.forEach { if (!it.renameTo(File(folder, it.name))) throw FileStorageException("Can't move ${it.name}") }
        previous.delete()
    }
}

/** Moves the master key from the previous preferences into the folder's key file. */
class MigrateMasterKeyJob(private val context: Context) {
    fun migrate() {
        val preferences = context.getSharedPreferences(PREVIOUS_PREFERENCES, Context.MODE_PRIVATE)
        val encodedKey = preferences.getString(PREVIOUS_MASTER_KEY, null) ?: return
        val key = Base64.decode(encodedKey, Base64.DEFAULT)
        if (key.size != 32) throw FileStorageException("The previous master key is ${key.size} bytes long, not 32")
        val folder = File(context.filesDir, FOLDER).apply { mkdirs() }
        File(folder, KEY_FILE).writeBytes(key)
        preferences.edit().remove(PREVIOUS_MASTER_KEY).commit()
    }
}

/** Re-encrypts each AES-CBC value (its 16-byte IV first) with AES-GCM. */
class MigrateToGcmEncryptionJob(private val context: Context) {
    fun migrate() {
        val folder = File(context.filesDir, FOLDER)
        val files = folder.listFiles { file -> file.name.endsWith(".cbc") }
        if (files.isNullOrEmpty()) return
        val key = masterKey(folder)
        files.forEach { file ->
            val data = file.readBytes()
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, 16))
            File(folder, file.name.removeSuffix(".cbc") + ".gcm").writeBytes(gcm(Cipher.ENCRYPT_MODE, key, cipher.doFinal(data, 16, data.size - 16)))
            file.delete()
        }
    }
}
