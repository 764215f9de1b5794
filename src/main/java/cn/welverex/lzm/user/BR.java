/*
 * Integer ids from 0 to 9, one per name; DataBinderMapperImpl maps each id back to the matching
 * string through InnerBrLookup.
 */
package cn.welverex.lzm.user;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int address = 2;

  public static final int addressVm = 3;

  public static final int labActivity = 4;

  public static final int labVm = 5;

  public static final int listVm = 6;

  public static final int loginActivity = 7;

  public static final int loginVm = 8;

  public static final int moduleInfo = 9;
}
