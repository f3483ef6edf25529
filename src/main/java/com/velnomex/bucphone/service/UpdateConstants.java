/*
 * Holds the update service action name and the update URL under the configured server.
 */
package com.velnomex.bucphone.service;

import com.velnomex.bucphone.config.Config;

public class UpdateConstants {
	public static String UPDATE_APP_SERVICE = "com.velnomex.bucphone.UPDATE_APP_SERVICE";
	public static String UPDATE_APP_URL = Config.SERVER + "/service/androidclient";
}
