/*
 * Keeps every scan in one SQLite table, reached through a single shared instance that get creates
 * lazily. insert flattens a ScanRecord into a row, storing booleans as 1 or 0, and all reads every
 * row back, newest timestamp first. The schema lives only in onCreate, and any version change
 * drops the table and recreates it empty.
 */
package com.daldenix.sgdetector.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Minimal SQLite record of every scan: photo plus verdict.
 */
class ScanStore private constructor(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE $TABLE (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                timestamp INTEGER NOT NULL,
                image BLOB,
                glasses_detected INTEGER NOT NULL,
                is_smart_glasses INTEGER NOT NULL,
                model TEXT,
                confidence REAL NOT NULL,
                reasoning TEXT NOT NULL,
                product_url TEXT
            )""",
        )
    }

    /**
     * Discards all stored scans on any version change rather than migrating them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * The record's id is not written, so SQLite assigns a new one; a null photo, model or link is
     * stored as SQL NULL.
     */
    fun insert(record: ScanRecord) {
        val values = ContentValues().apply {
            put("timestamp", record.timestamp)
            put("image", record.imageData)
            put("glasses_detected", if (record.glassesDetected) 1 else 0)
            put("is_smart_glasses", if (record.isSmartGlasses) 1 else 0)
            put("model", record.model)
            put("confidence", record.confidence)
            put("reasoning", record.reasoning)
            put("product_url", record.productUrl)
        }
        writableDatabase.insert(TABLE, null, values)
    }

    fun all(): List<ScanRecord> {
        val records = mutableListOf<ScanRecord>()
        // Reads all columns of all rows, sorted by timestamp descending; an empty table yields an
        // empty list.
        val cursor: Cursor = readableDatabase.query(
            TABLE, null, null, null, null, null, "timestamp DESC")
        cursor.use {
            while (it.moveToNext()) {
                // Booleans come back true only when the stored integer is exactly 1; a NULL
                // reasoning becomes an empty string.
                records += ScanRecord(
                    id = it.getLong(it.getColumnIndexOrThrow("id")),
                    timestamp = it.getLong(it.getColumnIndexOrThrow("timestamp")),
                    imageData = if (it.isNull(it.getColumnIndexOrThrow("image"))) null
                        else it.getBlob(it.getColumnIndexOrThrow("image")),
                    glassesDetected = it.getInt(it.getColumnIndexOrThrow("glasses_detected")) == 1,
                    isSmartGlasses = it.getInt(it.getColumnIndexOrThrow("is_smart_glasses")) == 1,
                    model = if (it.isNull(it.getColumnIndexOrThrow("model"))) null
                        else it.getString(it.getColumnIndexOrThrow("model")),
                    confidence = it.getDouble(it.getColumnIndexOrThrow("confidence")),
                    reasoning = it.getString(it.getColumnIndexOrThrow("reasoning")) ?: "",
                    productUrl = if (it.isNull(it.getColumnIndexOrThrow("product_url"))) null
                        else it.getString(it.getColumnIndexOrThrow("product_url")),
                )
            }
        }
        return records
    }

    companion object {
        private const val DB_NAME = "sg_detector.db"
        private const val DB_VERSION = 1
        private const val TABLE = "scan_record"

        @Volatile private var instance: ScanStore? = null

        /**
         * The volatile field lets callers skip the lock once it is set, and the second check
         * inside the lock stops concurrent first calls from building two helpers; only the
         * application context is kept.
         */
        fun get(context: Context): ScanStore =
            instance ?: synchronized(this) {
                instance ?: ScanStore(context).also { instance = it }
            }
    }
}
