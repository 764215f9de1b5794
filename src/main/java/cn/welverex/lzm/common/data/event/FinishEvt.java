/*
 * Declares an empty public class with no fields or methods.
 */
package cn.welverex.lzm.common.data.event;

public class FinishEvt {
}
