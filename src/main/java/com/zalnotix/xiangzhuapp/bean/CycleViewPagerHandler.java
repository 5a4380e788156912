/*
 * Handler subclass that only keeps a Context and overrides no message handling.
 */
package com.zalnotix.xiangzhuapp.bean;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
    Context context;
    public CycleViewPagerHandler(Context context) {
        this.context=context;
    }

}
