/*
 * Flags configuration changes for the wrapper: each received intent has its action logged, and a
 * configuration-change broadcast sets the static GarnetixWrapper.isConfigChange to true.
 */
package com.peltetra.framework.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peltetra.framework.GarnetixWrapper;

public class MyBroadcastReceiver extends BroadcastReceiver {
    public MyBroadcastReceiver(){
    }

    @Override
    public void onReceive(Context context,Intent intent){
        if(null!=intent){
            Log.d("MyBroadcastReceiver", intent.getAction());
            if(Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                GarnetixWrapper.isConfigChange = true;
            }
        }
    }
}
