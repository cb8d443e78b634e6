/*
 * Turns the default Bluetooth adapter on for State.ON or off for State.OFF, only when it is fully
 * off or on; HOLD and transitional states leave it alone, and any exception is logged.
 */
package com.obmedor.phoneprofile.profile;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

public class ProfileBluetooth{
    
    static private final String TAG = "PhoneProfile";
    
    static public void changeBluetooth(Context context, int state){
        try{
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            int c = adapter.getState();
            if(state == Profile.State.ON && c == BluetoothAdapter.STATE_OFF){
                adapter.enable();
            }else if(state == Profile.State.OFF && c == BluetoothAdapter.STATE_ON){
                adapter.disable();
            }
        }catch(Exception e){
            Log.i(TAG, e.toString());
        }
    }
}
