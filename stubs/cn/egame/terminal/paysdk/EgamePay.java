// Stand-in for China Telecom's billing SDK, a billing service not rebuilt here: every payment
// answers unpaid (failure) at once.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import java.util.Map;

public class EgamePay {

	public static final int PAY_FAILED = -1;

	public static void pay(Activity activity, Map<String, String> payParams, EgamePayListener listener) {
		listener.payFailed(payParams, PAY_FAILED);
	}
}
