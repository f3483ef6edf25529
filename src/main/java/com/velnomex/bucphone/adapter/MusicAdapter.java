/*
 * Music rows with section indexing. Rows show album art when MultimediaUtil finds some, then the
 * name, and the letter with the length. Sections are SideBar.LETTERS, matched against each track's
 * letter.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.SectionIndexer;

import com.velnomex.bucphone.bean.FileInfo;
import com.velnomex.bucphone.util.MultimediaUtil;
import com.velnomex.bucphone.view.SideBar;

import java.util.List;

/**
 * The phone's music; its sections are SideBar's letters, each starting at its first track.
 */
public class MusicAdapter extends RowAdapter<FileInfo> implements SectionIndexer {

	public MusicAdapter(Context context, List<FileInfo> listDatas) {
		super(context, listDatas);
	}

	@Override
	protected void bind(FileInfo item, ViewHolder holder) {
		// When no album art is found, the placeholder set by RowAdapter.getView stays.
		Bitmap album = MultimediaUtil.getAudioBitmap(mContext, (int) item.getAlbumId());
		if (album != null) {
			holder.image.setImageBitmap(album);
		}
		holder.title.setText(item.getName());
		holder.subtitle.setText(item.getLetter() + "  " + MultimediaUtil.showTime(item.getDuration()));
	}

	@Override
	public Object[] getSections() {
		return SideBar.LETTERS;
	}

	// 该字母的第一首，没有时为 -1
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first track whose letter equals the section's letter; this
		// is the start of the section when tracks are sorted by letter.
		for (int i = 0; i < listDatas.size(); i++) {
			if (SideBar.LETTERS[section].equals(listDatas.get(i).getLetter())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns -1 when the track's letter is not among SideBar.LETTERS.
		return java.util.Arrays.asList(SideBar.LETTERS).indexOf(listDatas.get(position).getLetter());
	}
}
