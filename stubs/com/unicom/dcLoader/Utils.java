// Stand-in for China Unicom's billing SDK, a billing service not rebuilt here: every payment
// answers unpaid (failure) at once.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	public static final int FAILED = 2;

	private static final Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		listener.PayResult(payCode, FAILED, 0, "");
	}
}
