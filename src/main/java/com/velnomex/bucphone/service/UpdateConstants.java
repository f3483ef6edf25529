package com.velnomex.bucphone.service;

public class UpdateConstants {
	public static String UPDATE_APP_SERVICE = "com.velnomex.bucphone.UPDATE_APP_SERVICE";
	public static String UPDATE_APP_URL = "http://api.update-service.example/service/androidclient";
}
