/*
 * Common read view of an address node: display text, id, selection.
 */
package cn.welverex.lzm.connector.address.bean;

public interface IAddressInfo {

    String getText();

    int getId();

    boolean isSelected();

}
