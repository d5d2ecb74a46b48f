/*
 * Lets Unity open the camera scanning activity, passing the name of the Unity object that the
 * activity later sends its scan result or cancellation to.
 */
package com.obtevio.util.qrcode;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidforUnity
{ 	
    public static void LogToFile(String _log)
    {
    }
    /**
     * 启动二维码扫描
     */
	public static void startQRCodeScan(String target)
	{
		Log.d("AVR", "startQRCodeScan called");
		Intent i = new Intent();
		i.setClass(UnityPlayer.currentActivity, CameraActivity.class);
		i.putExtra("target", target);
		UnityPlayer.currentActivity.startActivity(i);
		
	}
}
