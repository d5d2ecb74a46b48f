/*
 * Static entry points called from Unity: StartActivity opens QKVRPlayerActivity from Unity's
 * current activity, passing the Unity target name and video path as extras, and Max returns the
 * larger int.
 */
package com.obtevio.vrtheatre;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidforUnity {  
      
    public static int Max(int first,int last)  
    {  
        if (Math.max(first, last) == first)  
        {  
            return first;  
        }  
        else  
        {  
            return last;  
        }  
    }  
	
	public static void StartActivity(String target, String file) {  
        Log.d("AVR", "startPlay called");  
        Log.d("AVR", target+"+startPlay called+"+file);  
        Intent intent = new Intent();  
        intent.setClass(UnityPlayer.currentActivity,QKVRPlayerActivity.class);  
        intent.putExtra("target", target);
        intent.putExtra("file", file); 
        UnityPlayer.currentActivity.startActivity(intent);  
        Log.d("AVR", "1end");  
    }
}
