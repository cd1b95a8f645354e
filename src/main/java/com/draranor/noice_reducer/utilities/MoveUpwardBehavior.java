/*
 * Layout behavior that lifts a CoordinatorLayout child by the height of a visible snackbar and
 * drops it back when the snackbar leaves.
 */
package com.draranor.noice_reducer.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.core.view.ViewCompat;

/**
 * Kept because CoordinatorLayout instantiates behaviors named in layouts by reflection, using the
 * (Context, AttributeSet) constructor.
 */
@Keep
public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
        super();
    }

    public MoveUpwardBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        //Dependency of this view is a snackbar
        return (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Log.d("LAYOUT_BEHAVIOR", "onDependentViewChanged CALLED " + child.getId());
        // The offset is the snackbar's visible part, capped at zero so the child only moves up.
        // With height 120, a fully shown snackbar (translation 0) gives -120 and a half-shown one
        // (translation 60) gives -60.
        float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        Log.d("LAYOUT_BEHAVIOR", "onDependentViewRemoved CALLED " + child.getId());
        child.setTranslationY(0);
    }
}
