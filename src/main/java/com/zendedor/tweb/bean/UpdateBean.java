/*
 * Plain data holder filled from a reply. The outer object and each entry are Serializable, so the
 * whole list can be put into a Bundle or Intent extra.
 */
package com.zendedor.tweb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Release list of the phoneSystem API, one entry per system.
 */
public class UpdateBean implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String system;
        private String versionNumber;
        /**
         * Kept as an int exactly as received; this class gives its values no meaning.
         */
        private int isUpdate;
        private String downloadUrl;
        private String remark;

        public String getSystem() {
            return system;
        }

        public String getVersionNumber() {
            return versionNumber;
        }

        public int getIsUpdate() {
            return isUpdate;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getRemark() {
            return remark;
        }
    }
}
