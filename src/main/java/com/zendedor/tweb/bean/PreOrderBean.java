package com.zendedor.tweb.bean;

/**
 * Mini-program pay order: the pay_url to open and the mini program's userName.
 */
public class PreOrderBean extends BaseBean<PreOrderBean.Data> {
    public static class Data {
        private String pay_url;
        private String userName;

        public String getPay_url() {
            return pay_url;
        }

        public String getUserName() {
            return userName;
        }
    }
}
