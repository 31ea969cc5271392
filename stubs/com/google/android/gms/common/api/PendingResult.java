// Stand-in for Google Play services' pending result (com.google.android.gms.common.api.PendingResult):
// hands a call's result to the callback that is set, on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void a(final j<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.a(result);
			}
		});
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		// Each call delivers the result again, whereas the library allows one callback per result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
