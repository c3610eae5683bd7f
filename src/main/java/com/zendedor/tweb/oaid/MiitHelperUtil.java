/*
 * Requests the device's advertising identifiers through MiitHelper and, once the callback delivers
 * them as a JSON string, saves the OAID, VAID and AAID fields in SpHelperUtil storage under those
 * same keys, then logs the raw string.
 */
package com.zendedor.tweb.oaid;

import android.app.Application;

import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

import org.json.JSONObject;

public class MiitHelperUtil {

    public static void init(final Application application){
        try {
            MiitHelper mHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    try{
                        JSONObject jsonObject = new JSONObject(ids);
                        // optString gives an empty string when a key is absent, so a missing
                        // identifier still overwrites any stored value.
                        SpHelperUtil.getInstance(application).put("OAID",jsonObject.optString("OAID"));
                        SpHelperUtil.getInstance(application).put("VAID",jsonObject.optString("VAID"));
                        SpHelperUtil.getInstance(application).put("AAID",jsonObject.optString("AAID"));
                    }catch(Throwable e){
                        e.printStackTrace();
                    }
                    LogUtil.i("OnIdsAvalid = "+ids);
                }
            });
            // The outer catch takes any Throwable, so init never throws to its caller, even if the
            // helper cannot be built.
            mHelper.getDeviceIds(application);
        } catch (Throwable ex) {
        }
    }


}
