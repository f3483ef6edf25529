/*
 * Runs an embedded Apache FtpServer whose accounts come from a users.properties file. The config
 * path is resolved once, on first start unless initialize() ran earlier. A system copy is
 * preferred; otherwise a copy on external storage is used, seeded from the bundled raw resource
 * when absent. startFileServer builds a user manager and one listener on filePort, and keeps the
 * server only if it started. stopFileServer stops it and clears the reference, so a later start
 * rebuilds everything.
 */
package com.velnomex.wipico.file;

import android.content.Context;

import com.velnomex.wipico.R;
import com.velnomex.wipico.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;

public class WipicoFileServer {
	private static final String SYSTEM_FILE_CONFIG = "/system/etc/users.properties";
	private static final String USER_FILE_CONFIG = "/mnt/sdcard/users.properties";
	
	private FtpServer mFtpServer = null;
	private static WipicoFileServer instance = null;
	private FileUtil fileUtil = null;
	private String fileConfig = null;
	private int filePort = WipicoFileClient.PORT;
	
	public WipicoFileServer(Context context){
		fileUtil = FileUtil.getInstance(context);
	}
	
	public static WipicoFileServer getInstance(Context context){
		if(instance == null){
			instance = new WipicoFileServer(context);
		}
		return instance;
	}
	
	/**
	 * Checks the system file first. If it is missing, the user file is created by copying
	 * R.raw.users when it does not exist yet, and the user path is returned.
	 */
	private String initFileConfig(){
		String config = null;
		File systemFile = new File(SYSTEM_FILE_CONFIG);
		if(systemFile.exists()){
			config = SYSTEM_FILE_CONFIG;
		}else{
			File userFile = new File(USER_FILE_CONFIG);
			if(!userFile.exists()){
				try {
					fileUtil.copyResourceFile(R.raw.users, USER_FILE_CONFIG);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			config = USER_FILE_CONFIG;
		}	
		return config;
	}
	
	public void initialize(){
		fileConfig = initFileConfig();
	}
	
	public void startFileServer() {   
        // A non-null server means one was built and started, so repeated calls do nothing until
        // stopFileServer clears it.
        if (mFtpServer == null) {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory factory = new ListenerFactory();  
            PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();  
            
            if(fileConfig == null){
            	initialize();
            }
            
            File configFile = new File(fileConfig);  
            userManagerFactory.setFile(configFile);  
            serverFactory.setUserManager(userManagerFactory.createUserManager());  
            factory.setPort(filePort);  
            serverFactory.addListener("default", factory.createListener()); 
            
            mFtpServer = serverFactory.createServer();  
            try { 
                mFtpServer.start();  
            } catch (FtpException e) {  
                e.printStackTrace();  
                // 未启动的服务器不保留，下次启动可以重试
                mFtpServer = null;
            }                 
        }  
    }	
	
	public void stopFileServer() {  
        if (mFtpServer != null) {  
            mFtpServer.stop();  
            mFtpServer = null;  
        }  
    }	
}
