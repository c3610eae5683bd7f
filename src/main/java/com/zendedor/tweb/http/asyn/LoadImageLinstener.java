/*
 * Single-method callback that receives a bitmap once it has been loaded.
 */
package com.zendedor.tweb.http.asyn;

import android.graphics.Bitmap;

public interface LoadImageLinstener {

    void loadSucuss(Bitmap bitmap);

}
