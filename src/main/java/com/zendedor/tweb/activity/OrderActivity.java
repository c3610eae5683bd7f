/*
 * Shows the activity_order layout; BaseActivity supplies everything else.
 */
package com.zendedor.tweb.activity;

import com.zendedor.tweb.R;

public class OrderActivity extends BaseActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_order;
    }
}
