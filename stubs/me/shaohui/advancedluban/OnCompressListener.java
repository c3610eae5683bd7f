/* Stand-in for the advanced Luban compressor's single-file listener (see Luban). */
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
