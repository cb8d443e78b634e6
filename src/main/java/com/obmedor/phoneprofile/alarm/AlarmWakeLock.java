/*
 * Wakes the screen dimly and keeps it on for ten seconds, releasing the wake lock from a delayed
 * Handler message.
 */
package com.obmedor.phoneprofile.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

public class AlarmWakeLock{
	public static void acquireLock(Context context){
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    final PowerManager.WakeLock sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
	            PowerManager.ACQUIRE_CAUSES_WAKEUP |
	            PowerManager.ON_AFTER_RELEASE, "");
	    sWakeLock.acquire();
	    // release the lock after 10 seconds
	    final Handler h = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		sWakeLock.release();
	    	}
	    };
	    h.sendEmptyMessageDelayed(0, 10000);
	}
}
