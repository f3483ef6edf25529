/*
 * Builds UDP messages flagged as the local user's own and supplies the local identity: a name from
 * the "me" preferences and a device code that falls back from the telephony ID to the Wi-Fi MAC
 * address to a stored timestamp.
 */
package com.velnomex.wipico.user;

import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UDPUtil {

	private String TAG="UDPUtil";
	private boolean isDebug=true;
	/**
	 * 获取自己对象
	 */
	public UDPMessage getMyUdpMessage(Context mContext,String msg,int type,String name,String deviceCode) {
		UDPMessage message = new UDPMessage();
		message.setType(type);
		message.setSenderName(getMyName(mContext));
		message.setMsg(msg);
		message.setDeviceCode(deviceCode);
		message.setOwn(true);
		return message;
	}
	//获取自己的名字
    public String getMyName(Context mContext) {
    	// Returns the default "新手" until a name is saved under "name".
    	return mContext.getSharedPreferences("me", Context.MODE_PRIVATE).getString("name", "新手");
    }
    //获取手机唯一ID
    public String getDeviceId(Context mContext){
    	//使用TelephonyManager获取手机信息
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Service.TELEPHONY_SERVICE);
		String deviceCode = telephonyManager.getDeviceId();
		if(deviceCode==null){
			//如果获取不到imei号，那么我就先获取自己的mac地址
			WifiManager wifi = (WifiManager) mContext.getSystemService(Service.WIFI_SERVICE);    
	        WifiInfo info=wifi.getConnectionInfo();
	        deviceCode=info.getMacAddress();
		}
		
        if(deviceCode==null){
			//如果还获取不到mac地址，那么我就自己定义一个时间戳来标识手机
			deviceCode = mContext.getSharedPreferences("me", Context.MODE_PRIVATE).getString("deviceCode", System.currentTimeMillis()+"");
			// commit writes synchronously before the code is returned.
			mContext.getSharedPreferences("me", Context.MODE_PRIVATE).edit().putString("deviceCode", deviceCode).commit();
		}
        
		if(isDebug){
			Log.d(TAG, "DeviceId ========== >:"+deviceCode);
		}
		return deviceCode;
    }
}
