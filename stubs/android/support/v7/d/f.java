// Stand-in for the support library's media route selector (android.support.v7.media.MediaRouteSelector,
// named f here, with its builder f.a): the control categories a route must offer.
package android.support.v7.d;

import java.util.ArrayList;
import java.util.List;

public class f {
	final List<String> categories;

	f(List<String> categories) {
		this.categories = categories;
	}

	public static class a {
		private final List<String> categories = new ArrayList<String>();

		/** Adds a control category. */
		public a a(String category) {
			// A null category is added here, whereas the library's builder throws
			// IllegalArgumentException.
			if (!categories.contains(category))
				categories.add(category);
			return this;
		}

		/** Builds the selector. */
		public f a() {
			return new f(new ArrayList<String>(categories));
		}
	}
}
