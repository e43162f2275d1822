// Stand-in for the security check that runs before a carrier payment, not rebuilt here: it
// runs the payment it is given.
package cn.google.app;

import android.app.Activity;

public class OkInterface {

	public static void checkSecurity(Activity activity, boolean isacmgame, Runnable next) {
		next.run();
	}
}
