/*
 * Runs three storage migration jobs in a fixed order on a single background thread and lets a
 * caller block until they finish. The shared FutureTask yields either null or the first exception
 * thrown. startAsyncMigration must be called before waitForMigrationToFinish, because
 * FutureTask.get blocks until the task has run.
 */
package com.belsavik.talrovo.sdk.platform.storage

import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

class FileStorageMigrationExecutor(
    private val migrateToTalrovoFolderJob: MigrateToTalrovoFolderJob,
    private val migrateMasterKeyJob: MigrateMasterKeyJob,
    private val migrateToGcmEncryptionJob: MigrateToGcmEncryptionJob
) {

    // Yields the exception that stopped the migration, or null on success
    private val migrationFutureTask = FutureTask<Exception?> {
        // Order matters: a failing job stops the sequence, so later jobs run only after earlier
        // ones succeed.
        try {
            migrateToTalrovoFolderJob.migrate()
            migrateMasterKeyJob.migrate()
            migrateToGcmEncryptionJob.migrate()
            return@FutureTask null
        } catch (e: Exception) {
            return@FutureTask e
        }
    }

    fun startAsyncMigration() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(migrationFutureTask)
        // The worker thread ends once the task has run.
        executor.shutdown()
    }

    @Throws(FileStorageException::class)
    fun waitForMigrationToFinish() {
        try {
            val exception = migrationFutureTask.get()
            if (exception != null) {
                // This throw is caught just below, so job failures, interruption and execution
                // errors all reach the caller as one FileStorageException.
                throw exception
            }
        } catch (e: Exception) {
            throw FileStorageException("Failed storage migration", e)
        }
    }


}
