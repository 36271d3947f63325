package brinovex.com.prime.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The local queue of purifier commands waiting to be sent over Bluetooth, one row per command
 * keyed by its sequence number. SyncActivity reads it and empties it once the purifier has them.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_COMMANDS ($KEY_SEQUENCE_NO INTEGER PRIMARY KEY, " +
                "$KEY_COMMAND TEXT, $KEY_STATUS TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_COMMANDS")
        onCreate(db)
    }

    /**
     * A command with a sequence number already queued replaces the queued one.
     */
    fun addCommand(command: Command) {
        val values = ContentValues()
        values.put(KEY_SEQUENCE_NO, command.sequenceNo)
        values.put(KEY_COMMAND, command.command)
        values.put(KEY_STATUS, command.status)
        writableDatabase.insertWithOnConflict(TABLE_COMMANDS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The queued commands in sequence order.
     */
    fun getAllCommands(): List<Command> {
        val commands = ArrayList<Command>()
        readableDatabase.query(
            TABLE_COMMANDS, arrayOf(KEY_SEQUENCE_NO, KEY_COMMAND, KEY_STATUS),
            null, null, null, null, "$KEY_SEQUENCE_NO ASC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                commands.add(Command(cursor.getInt(0), cursor.getString(1), cursor.getString(2)))
            }
        }
        return commands
    }

    fun deleteAll() {
        writableDatabase.delete(TABLE_COMMANDS, null, null)
    }

    companion object {
        private const val DATABASE_NAME = "commands.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_COMMANDS = "commands"
        private const val KEY_SEQUENCE_NO = "sequence_no"
        private const val KEY_COMMAND = "command"
        private const val KEY_STATUS = "status"
    }
}
