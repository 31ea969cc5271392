package com.zallezo.split_browser_trial.acts.cast;

import android.support.v7.app.RouteDialogFactory;

/**
 * The dialog factory both cast buttons use; the library's route chooser and controller dialogs as
 * they are.
 */
public class CastDialogFactory extends RouteDialogFactory {
}
