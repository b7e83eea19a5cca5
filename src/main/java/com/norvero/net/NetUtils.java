/*
 * Reports whether the system ConnectivityManager has an active network that is connected or still
 * connecting; no active network gives false.
 */
package com.norvero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils { 

    public static boolean checkNetwork (Context context) { 
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo net = conn.getActiveNetworkInfo(); 
        
        if(net != null){
        	return net.isConnectedOrConnecting();
        }
        
        return false; 
    }  
}
