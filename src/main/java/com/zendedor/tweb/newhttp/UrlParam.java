/*
 * Groups endpoint paths and request field names as constants, with one nested interface per call.
 * The URL values are relative paths. Base holds an absolute HOST root together with paging field
 * names.
 */
package com.zendedor.tweb.newhttp;

public interface UrlParam {

    interface Base {
        String HOST = "https://api.service.example/";
        String page = "page";
        String limit = "limit";
    }
    interface uploadImage {
        String URL = "api/search/app/recognoze/upload";
        String UPLOAD_FILE = "uploadFile";
    }

    interface bindAlias {
        String URL = "api/thirdparty/pushMessage/bingAlias";
        String CID = "cid";
        String USERNAME = "username";
    }

    interface OneClickLogin {
        String URL = "api/auth/frontend/login/oneClickLogin";
        String operatorToken = "operatorToken";
        String carrier = "carrier";
    }

}
