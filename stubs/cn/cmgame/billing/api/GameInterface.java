// Stand-in for China Mobile's billing SDK, a billing service not rebuilt here: every billing
// answers unpaid (failure) at once.
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {

	public static final int BILLING_FAIL = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void doBilling(Activity activity, int billingType, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(BILLING_FAIL, billingIndex, null);
	}
}
