/*
 * Wraps a single KProgressHUD for an activity. The first show builds a cancellable spinner, and
 * each show after that only changes the details text. A call while it is visible does not show it
 * again. dismiss before any show does nothing.
 */
package com.jalledor.lami.components.ui.view;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressHUD {
    public KProgressHUD _hud;
    public Activity _act;
    
    public ProgressHUD(Activity act){
        _act = act;
    }
    public void show(String message){
        if(_hud==null){
            _hud = KProgressHUD.create(_act)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("请稍候")
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.3f);
        }
        _hud.setDetailsLabel(message);
        if(!_hud.isShowing()) _hud.show();
    }

    public void dismiss(){
        if(_hud!=null) _hud.dismiss();
    }
}
