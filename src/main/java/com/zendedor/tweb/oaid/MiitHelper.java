package com.zendedor.tweb.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONObject;

/**
 * Asks the device's identifier service for OAID, VAID and AAID and hands them on as JSON; nothing
 * is reported when the device supports none.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String json);
    }

    private final AppIdsUpdater listener;

    public MiitHelper(AppIdsUpdater listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, (isSupport, supplier) -> onSupport(isSupport, supplier));
    }

    private void onSupport(boolean isSupport, IdSupplier supplier) {
        if (!isSupport || supplier == null || listener == null) {
            return;
        }
        try {
            JSONObject ids = new JSONObject();
            ids.put("OAID", supplier.getOAID());
            ids.put("VAID", supplier.getVAID());
            ids.put("AAID", supplier.getAAID());
            listener.OnIdsAvalid(ids.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
