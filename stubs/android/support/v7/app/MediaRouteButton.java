// Stand-in for the support library's media route button (android.support.v7.app.MediaRouteButton):
// a button with the word "Cast" that opens the route chooser, or the controller of the selected
// route, from its dialog factory.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.d.f;
import android.support.v7.d.g;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaRouteButton extends Button {
	private f selector = null;
	private RouteDialogFactory dialogFactory = new RouteDialogFactory();

	public MediaRouteButton(Context context) {
		super(context);
		init();
	}

	public MediaRouteButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public MediaRouteButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		init();
	}

	private void init() {
		// Shows the word Cast on a plain Button, whereas the library's button is a View that draws
		// a cast icon.
		if (getText().length() == 0)
			setText("Cast");
	}

	public void setRouteSelector(f selector) {
		// A null selector is stored here, whereas the library's setter throws
		// IllegalArgumentException.
		this.selector = selector;
	}

	public void setDialogFactory(RouteDialogFactory dialogFactory) {
		this.dialogFactory = dialogFactory;
	}

	/**
	 * Opens the chooser when no route is selected, else the controller. Says whether a dialog
	 * opened.
	 */
	public boolean a() {
		if (selector == null || dialogFactory == null)
			return false;
		g router = g.a(getContext());
		if (router.getSelectedRoute() == null)
			dialogFactory.createChooserDialog(getContext(), router, selector).show();
		else
			dialogFactory.createControllerDialog(getContext(), router).show();
		return true;
	}

	/** The click listener runs first, then the route dialog. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		return a() || handled;
	}
}
