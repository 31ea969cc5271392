// Stand-in for a Google Play services API handle (com.google.android.gms.common.api.Api): names,
// by its identity, an API that an API client is built with; O is the type of its options.
package com.google.android.gms.common.api;

/**
 * This class is empty, whereas the library's Api holds a name and a client builder.
 */
public class Api<O> {
}
