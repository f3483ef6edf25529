/*
 * Provides two Gson deserializers as inner classes, so each needs an enclosing
 * VideoInfoJsonDeserializer and is obtained through its factory methods. RsJsonDeserializer reads
 * a status, total and rows envelope and hands the rows array back to the Gson context. The context
 * then applies whatever deserializer is registered for Video, such as the one from
 * getVideoJsonDeserializer, which stamps each item with the given CID.
 */
package com.velnomex.bucphone.util.gson;

import com.velnomex.bucphone.bean.ResultMod;
import com.velnomex.bucphone.bean.Video;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VideoInfoJsonDeserializer{
	//ResultMod<Video> json 转换
	public RsJsonDeserializer getRsJsonDeserializer(){
		return new RsJsonDeserializer();
	}
	
	//Video json转换
	public VideoJsonDeserializer getVideoJsonDeserializer(int CID){
		return new VideoJsonDeserializer(CID);
	}
	
	public class RsJsonDeserializer implements JsonDeserializer<ResultMod<Video>>{
		private RsJsonDeserializer(){
		}
		@Override
		public ResultMod<Video> deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			ResultMod<Video> rs = new ResultMod<Video>();
			try {
				JsonObject o = json.getAsJsonObject();
				rs.status = o.get("status").getAsInt();
				// total is read only when status is 1, and rows only when total is positive; for
				// example, {"status":0} returns a result with just status set.
				if(rs.status ==1){
					rs.total = o.get("total").getAsInt();
					if(rs.total > 0 ){
						Type type = new TypeToken<List<Video>>(){}.getType();
						List<Video> list = context.deserialize(o.get("rows"), type);
						rs.rows = list;
					}
				}
				return rs;
			} catch (Exception e) {
				throw new JsonParseException(e.getMessage());
			}
		}
	}
	
	private class VideoJsonDeserializer implements JsonDeserializer<Video>{
		int CID;
		public VideoJsonDeserializer(int CID){
			this.CID = CID;
		}
		@Override
		public Video deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Copies only VideoID, Title, Pic as the title image, and the CID; the other fields of
			// the new Video stay unset.
			Video v = new Video(); 
			try {
				JsonObject o = json.getAsJsonObject();
				v.setVideoID(o.get("VideoID").getAsInt());
				v.setTitle(o.get("Title").getAsString());
				v.setTitleImg(o.get("Pic").getAsString());
				v.setCID(CID);
				return v;
			} catch (Exception e) {
				throw new JsonParseException(e.getMessage());
			}
		}
		
	}
}
