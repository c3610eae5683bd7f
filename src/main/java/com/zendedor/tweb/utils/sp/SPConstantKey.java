/*
 * String keys under which SpHelperUtil stores values, including the login history map and the
 * comma-separated failed-domain list.
 */
package com.zendedor.tweb.utils.sp;

public class SPConstantKey {

    //账户
    public static final String HISTORY_ACCOUNT = "history_account";
    //域名备用
    public static final String FAIL_DOMAIN = "fail_domain";

    public static final String OAID = "OAID";

    public static final String VAID = "VAID";

    public static final String AAID = "AAID";

    public static final String IMEI = "imei";
}
