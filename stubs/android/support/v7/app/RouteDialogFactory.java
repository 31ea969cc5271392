// Stand-in for the support library's dialog factory of the media route button
// (android.support.v7.app.MediaRouteDialogFactory): makes the route chooser and the route
// controller dialogs as plain AlertDialogs.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.d.f;
import android.support.v7.d.g;

import java.util.ArrayList;
import java.util.List;

public class RouteDialogFactory {
	/** Lists the routes that meet the selector; picking one selects it. */
	public AlertDialog createChooserDialog(Context context, final g router, f selector) {
		final List<g.g_2> routes = new ArrayList<g.g_2>();
		// Lists every route once any one route meets the selector, whereas the library's chooser
		// keeps only the routes that match it.
		if (router.isRouteAvailable(selector, 0))
			routes.addAll(router.a());
		String[] names = new String[routes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = routes.get(i).d();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Cast to")
				.setNegativeButton(android.R.string.cancel, null);
		if (names.length == 0)
			builder.setMessage("No receiver found");
		else
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					router.selectRoute(routes.get(which));
				}
			});
		return builder.create();
	}

	/** Names the selected route; Disconnect unselects it. */
	public AlertDialog createControllerDialog(Context context, final g router) {
		return new AlertDialog.Builder(context).setTitle(router.getSelectedRoute().d())
				.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						router.unselectRoute();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
	}
}
