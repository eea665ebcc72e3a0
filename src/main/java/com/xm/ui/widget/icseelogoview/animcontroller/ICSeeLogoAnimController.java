/*
 * Turns the loading logo in the view passed to createAnim and keeps that view for getAnimView,
 * which returns null until createAnim has run. LoadingDialog embeds that view.
 */
package com.xm.ui.widget.icseelogoview.animcontroller;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.xm.uilibrary.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The wait animation: the logo turning in the view it is given.
 */
public class ICSeeLogoAnimController {
    private GifImageView animView;

    public void createAnim(GifImageView view) {
        animView = view;
        view.setImageDrawable(view.getContext().getDrawable(R.drawable.loading_logo));
        // One full turn about the view's centre per second, repeated without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotate);
    }

    public GifImageView getAnimView() {
        return animView;
    }
}
