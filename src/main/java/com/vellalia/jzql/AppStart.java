/*
 * Launcher activity that immediately starts the JZQL activity and then finishes itself, so it does
 * not stay on the back stack.
 */
package com.vellalia.jzql;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AppStart extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("aaaaaaaaaaaaaa", "aaaaaaaaaaa");
        redirectTo();
    }
	
	private void redirectTo(){        
        Intent intent = new Intent(this, JZQL.class);
        startActivity(intent);
        finish();
    }
}
