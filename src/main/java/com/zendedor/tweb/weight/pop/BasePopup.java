/*
 * Two hooks a popup supplies: its content view and animated view.
 */
package com.zendedor.tweb.weight.pop;

import android.view.View;

public interface BasePopup {


    View onCreatePopupView();

    View initAnimaView();
}
