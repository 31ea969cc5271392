/*
 * MediaRouteButton subclass whose constructors only forward to the superclass. Its one override
 * returns false whenever the view has a tag and otherwise returns the superclass result, so
 * setting or clearing the tag switches between the two.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

public class SplitMRButton extends MediaRouteButton {

    public SplitMRButton(Context context) {
        super(context);
    }

    public SplitMRButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SplitMRButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    // A tagged button does not open the route dialog
    @Override
    public boolean a() {
        return (getTag() == null) ? super.a() : false;
    }
}
