/*
 * Holds the per-status counts of a user's orders (awaiting payment, dispatch, receipt and review)
 * as plain int fields with matching getters and setters.
 */
package cn.welverex.lzm.user.data.bean;

/**
 * 用户订单各状态的数量实体类
 */
public class OrderNumBean {

    /**
     * Every count defaults to 0 until set, and no setter rejects negative values.
     */
    private int unpaidNum; // 待付款的数量

    private int unSentNum;// 待配送的数量

    private int unReceivedNum; // 待收货的数量

    private int unEvaluatedNum;// 待评价的数量

    public int getUnpaidNum() {
        return unpaidNum;
    }

    public void setUnpaidNum(int unpaidNum) {
        this.unpaidNum = unpaidNum;
    }

    public int getUnSentNum() {
        return unSentNum;
    }

    public void setUnSentNum(int unSentNum) {
        this.unSentNum = unSentNum;
    }

    public int getUnReceivedNum() {
        return unReceivedNum;
    }

    public void setUnReceivedNum(int unReceivedNum) {
        this.unReceivedNum = unReceivedNum;
    }

    public int getUnEvaluatedNum() {
        return unEvaluatedNum;
    }

    public void setUnEvaluatedNum(int unEvaluatedNum) {
        this.unEvaluatedNum = unEvaluatedNum;
    }
}
