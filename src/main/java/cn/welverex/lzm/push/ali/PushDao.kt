/*
 * Declares the Room queries on the push table of AliPushMessage rows: full and unread (isRead = 0)
 * reads sorted newest pushTime first, list inserts and deletes, and a full wipe.
 */
package cn.welverex.lzm.push.ali

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cn.welverex.lzm.connector.push.ali.AliPushMessage

@Dao
interface PushDao {

    @Query("SELECT * FROM push ORDER BY pushTime DESC")
    fun queryMessages(): List<AliPushMessage>

    @Query("SELECT * FROM push WHERE isRead = 0 ORDER BY pushTime DESC")
    fun queryUnReadMessages(): List<AliPushMessage>

    /**
     * A row whose primary key already exists is overwritten rather than causing a failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessages(messages: List<AliPushMessage>)

    @Delete
    fun deleteMessages(messages: List<AliPushMessage>)

    @Query("DELETE FROM push")
    fun clearMessage()
}
