/*
 * Builds, but does not launch, an Intent for the given action, carrying the media URL, protocol
 * type and phone IP as extras.
 */
package com.velnomex.wipico.tools;

import android.content.Intent;
import android.os.Bundle;

import com.velnomex.wipico.type.Image;

public class MediaInitiator {
	public static Intent  startApp(int protocolType, final String intentAction, final String url, final String ip) {
		Intent intent=new Intent(intentAction);
		Bundle bundle = new Bundle();
		bundle.putString(Image.BUNDLE_MEDIA_URL_KEY, url);
		bundle.putInt("protocol_type", protocolType);
		bundle.putString("phone_ip", ip);
		intent.putExtras(bundle);
		// NEW_TASK lets a caller outside an Activity context pass the returned Intent to
		// startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
