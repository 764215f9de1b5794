/*
 * Holds a user's identity-verification record: a verification type, a comma-separated string of
 * image references and an int status, which the helper methods turn into a boolean and a list.
 */
package cn.welverex.lzm.user.data.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IdentifyAuthenBean {
    /**
     * 认证类型
     */
    private String authType;
    /**
     * 审核图片，多图以“,”分割
     */
    private String authImg;
    /**
     * 是否已经有了认证信息 0：未认证   1：已认证
     */
    private int hasAuthenticated;

    public boolean isAuthenticated() {
        // Only the exact value 1 counts as verified; 0 and any other number read as not verified.
        return 1 == hasAuthenticated;
    }

    public List<String> getImages() {
        // Builds a new list on each call: null or empty authImg gives an empty list, "a,b" gives
        // two entries, and "a,b," also gives two because split drops trailing empty pieces.
        List<String> response = new ArrayList<>();
        if (!TextUtils.isEmpty(authImg)) {
            String[] split = authImg.split(",");
            for (String image : split) {
                response.add(image);
            }
        }
        return response;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthImg() {
        return authImg;
    }

    public void setAuthImg(String authImg) {
        this.authImg = authImg;
    }

    public int getHasAuthenticated() {
        return hasAuthenticated;
    }

    public void setHasAuthenticated(int hasAuthenticated) {
        this.hasAuthenticated = hasAuthenticated;
    }
}
