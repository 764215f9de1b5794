/*
 * Room entity for table push. The extras map goes through MapConverter into a single JSON text
 * column. Room reaches the private fields through the getters and setters.
 */
package cn.welverex.lzm.connector.push.ali;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A received push, as table "push" keeps it: title, content, the extras map, when it came and
 * whether it has been read.
 */
@Entity(tableName = "push")
@TypeConverters(AliPushMessage.MapConverter.class)
public class AliPushMessage {

    /**
     * With autoGenerate, an id of 0 on insert lets the database assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String title;
    private String content;
    private Map<String, String> map;
    /**
     * Defaults to when the object is built; a row loaded by Room gets the stored value through
     * setPushTime.
     */
    private long pushTime = System.currentTimeMillis();
    /**
     * The column is named isRead, while the field and its accessors use read.
     */
    @ColumnInfo(name = "isRead")
    private boolean read;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Map<String, String> getMap() { return map; }
    public void setMap(Map<String, String> map) { this.map = map; }
    public long getPushTime() { return pushTime; }
    public void setPushTime(long pushTime) { this.pushTime = pushTime; }
    public boolean getRead() { return read; }
    public void setRead(boolean read) { this.read = read; }

    /** The extras map is stored as JSON. */
    public static class MapConverter {
        private static final Gson GSON = new Gson();

        @TypeConverter
        public static String fromMap(Map<String, String> map) {
            // A null map is stored as a null column, and a null column reads back as null, not as
            // an empty map.
            return map == null ? null : GSON.toJson(map);
        }

        @TypeConverter
        public static Map<String, String> toMap(String json) {
            // The TypeToken gives Gson the String-to-String map type, which a plain Map.class
            // would lose.
            return json == null ? null : GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        }
    }
}
