/*
 * Fills the detail fields of an existing Video from JSON rather than creating one, so the object
 * given to the constructor is the one returned and also the one getVideo gives back later.
 */
package com.velnomex.bucphone.util.gson;

import com.velnomex.bucphone.bean.Video;
import com.velnomex.bucphone.bean.VideoItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VideoDetailJsonDeserializer implements JsonDeserializer<Video>{
	Video mVideo;
	public VideoDetailJsonDeserializer(Video video){
		mVideo = video;
	}
	@Override
	public Video deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		try {
			JsonObject o = json.getAsJsonObject();
			mVideo.setGenre(o.get("Genre").getAsString());
			mVideo.setStarring(o.get("starring").getAsString());
			mVideo.setDescription(o.get("Description").getAsString());
			mVideo.setTotal(o.get("total").getAsInt());
			
			// ItemList is read only when total is above 0; otherwise the video's current list is
			// left as it was.
			if(mVideo.getTotal()>0){
				Type type = new TypeToken<List<VideoItem>>(){}.getType();
				List<VideoItem> list = context.deserialize(o.get("ItemList"), type);
				mVideo.setItemList(list);
			}
			return mVideo;
		} catch (Exception e) {
			// A missing field makes get return null and the call on it throw, so any absent or
			// mistyped field comes out as a JsonParseException carrying the original message.
			throw new JsonParseException(e.getMessage());
		}
	}
	public Video getVideo(){
		return mVideo;
	}
}
