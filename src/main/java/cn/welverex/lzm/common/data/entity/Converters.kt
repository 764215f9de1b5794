/*
 * Room type converters that store AddressType as its ordinal and read it back.
 */
package cn.welverex.lzm.common.data.entity

import androidx.room.TypeConverter

class Converters {

    @TypeConverter
    fun toInt(value: AddressType):Int{
        return value.ordinal
    }

    @TypeConverter
    fun fromInt(value: Int):AddressType{
       // An integer outside 0..4 throws ArrayIndexOutOfBoundsException.
       return AddressType.values()[value]
    }
}
