// Stand-in for Google Play services' connection result (ConnectionResult, named a_2 here): what
// a failed connection reports. The stand-in client does not fail, so none is made.
package com.google.android.gms.common;

/**
 * This class is empty, unlike the library's ConnectionResult.
 */
public class a_2 {
}
