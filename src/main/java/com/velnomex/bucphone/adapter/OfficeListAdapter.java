/*
 * Lists FileInfo entries in activity_office_item rows, showing each name and an icon background
 * picked from the directory flag or the name's suffix. Every getView call inflates a new row and
 * ignores convertView, so the ViewHolder is local and never stored as a tag. The list is held by
 * reference, so the row count follows caller changes once notifyDataSetChanged is called.
 */
package com.velnomex.bucphone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.FileInfo;

import java.util.List;

/**
 * 文件管理列表适配器
 * 
 */
@SuppressLint("DefaultLocale")
public class OfficeListAdapter extends BaseAdapter {
	private Context context;
	private List<FileInfo> listFiles;
	public LayoutInflater layoutInflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param listFiles
	 */
	public OfficeListAdapter(Context context, List<FileInfo> listFiles) {
		super();
		this.context = context;
		// Held by reference and not null-checked, so getCount needs a non-null list.
		this.listFiles = listFiles;
	}

	// [start] override interface
	@Override
	public int getCount() {
		return listFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return listFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and the recycled convertView is discarded.
		layoutInflater = LayoutInflater.from(context);
		convertView = layoutInflater.inflate(R.layout.activity_office_item, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.fileType = (TextView) convertView.findViewById(R.id.fileIcon);
		viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);

		if (position > listFiles.size()) {
			convertView = null;
		} else {
			String fileName = listFiles.get(position).getName();
			// Directories get file_file regardless of their name.
			if (listFiles.get(position).isDirectory()) {
				viewHolder.fileType.setBackgroundResource(R.drawable.file_file);
			} else {
				// Suffix checks are case-sensitive: "slides.pptx" gets file_ppt but "REPORT.PDF"
				// falls through to file_normal; .xls and .xlsx also get file_normal.
				if (fileName.endsWith(".ppt") || fileName.endsWith(".pps")
				    || fileName.endsWith(".pptx")) {
					viewHolder.fileType.setBackgroundResource(R.drawable.file_ppt);
				} else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
					viewHolder.fileType.setBackgroundResource(R.drawable.file_doc);
				} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
					viewHolder.fileType.setBackgroundResource(R.drawable.file_normal);
				} else if (fileName.endsWith(".pdf")) {
					viewHolder.fileType.setBackgroundResource(R.drawable.file_pdf);
				} else {
					viewHolder.fileType.setBackgroundResource(R.drawable.file_normal);
				}
			}
			viewHolder.fileName.setText(listFiles.get(position).getName());
		}
		return convertView;
	}

	/**
	 * Only delegates to BaseAdapter.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView fileType;
		TextView fileName;
	}
	// [end] override interface
}
