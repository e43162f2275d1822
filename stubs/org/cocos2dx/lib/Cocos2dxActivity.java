// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project):
// the GL thread is stood in for by the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		// Cocos2d-x itself queues this on its GL view.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
