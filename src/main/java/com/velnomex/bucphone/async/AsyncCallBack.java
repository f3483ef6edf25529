/*
 * Groups the callback interfaces that the upload and game-list tasks use to tell their callers
 * when work starts, when data begins moving, and how it finished.
 */
package com.velnomex.bucphone.async;

import com.velnomex.bucphone.bean.GameBean;

import java.util.List;

public class AsyncCallBack {
   public interface UploadCallBack{
     public void preUploadView() ;
     public void startUploadData() ;
     public void completeUploadView(String error) ;
   }
   
   public interface UploadGameCallBack{
     public void preUploadView() ;
     public void startUploadData() ;
     public void completeUploadView(String error,String msg) ;
   }
   
   public interface DownloadGameCallBack{
     public void onPreGameDownload() ;
     public void onPostGameDownload(List<GameBean> listDatas) ; 
   }
   
}
