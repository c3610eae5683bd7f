package com.zendedor.tweb.info;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

/**
 * The logged-in user's token, phone, WeChat code and open id, kept in the app's preferences under
 * the keys "token", "phone", "code" and "openId" (the web view client reads "token" directly).
 */
public class UserInfoManager {
    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    private SpHelperUtil sp() {
        return SpHelperUtil.getInstance(DongHeApplication.getInstance());
    }

    public String getToken() {
        return sp().get("token", "");
    }

    public void setToken(String token) {
        sp().put("token", token);
    }

    public String getPhone() {
        return sp().get("phone", "");
    }

    public void setPhone(String phone) {
        sp().put("phone", phone);
    }

    public String getCode() {
        return sp().get("code", "");
    }

    public void setCode(String code) {
        sp().put("code", code);
    }

    public String getOpenId() {
        return sp().get("openId", "");
    }

    public void setOpenId(String openId) {
        sp().put("openId", openId);
    }

    public void remove(String key) {
        sp().put(key, "");
    }
}
