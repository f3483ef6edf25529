/*
 * Renders HistorySerach entries as rows with delete and search buttons, except the last position,
 * which always shows the search_footer layout instead of an entry. Each call inflates a fresh row
 * and ignores convertView. Button clicks go to the SearchHistoryListener set through
 * setOnSearchHistoryListener, checked at click time so a missing listener does nothing.
 * selectPosition stores a caller-chosen index, -1 meaning none, and getView does not read it.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.HistorySerach;

import java.util.List;

/**
 * 搜索历史适配器
 * 
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private List<HistorySerach> listDatas;
	private Context mContext;
	public LayoutInflater layoutInflater;
	/**
	 * May stay null; both click handlers check it before calling.
	 */
	private SearchHistoryListener historyListener;

	// [start] private field
	private int selectPosition = -1;

	// [end] private field
	// [start] constructor
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SearchHistoryAdapter(Context context, List<HistorySerach> mList) {
		super();
		this.mContext = context;
		this.listDatas = mList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	// [end] constructor
	// [start] public interface
	public int getCheckPosition() {
		// -1 until setCheckPosition has been called.
		return this.selectPosition;
	}

	public void setCheckPosition(int position) {
		this.selectPosition = position;
	}

	// [end] public interface
	// [start] override method
	@Override
	public int getCount() {
		// Includes the last element, which is drawn as the footer rather than as a history row.
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The last element's data is never shown: a three-item list renders two entries and the
		// footer, and a one-item list shows only the footer.
		if (position == listDatas.size() - 1) {
			convertView = layoutInflater.inflate(R.layout.search_footer, null);
		} else {
			// A new holder and row are built for every call and no tag is stored, so no holder is
			// reused.
			ViewHolder viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_search_history, null);
			viewHolder.searchValue = (TextView) convertView.findViewById(R.id.search_value);
			viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.search_delete);
			viewHolder.btnAdd = (ImageButton) convertView.findViewById(R.id.search_add);

			HistorySerach bean = listDatas.get(position);

			// The entry is fetched by position when clicked, so if the list changes before the
			// view is refreshed, the click acts on whatever now sits at that index.
			viewHolder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (historyListener != null)
						historyListener.onHistoryDelete(listDatas.get(position));
				}
			});

			// Forwards only the entry's name, not the entry itself.
			viewHolder.btnAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (historyListener != null)
						historyListener.onHistoryToSearch(listDatas.get(position).getName());
				}
			});

			viewHolder.searchValue.setText(bean.getName());
		}

		return convertView;
	}

	// [end] override method
	// [start] inner class
	private class ViewHolder {
		TextView searchValue;
		ImageButton btnDelete;
		ImageButton btnAdd;
	}

	// [end] inner class
	public void setOnSearchHistoryListener(SearchHistoryListener listener) {
		this.historyListener = listener;
	}

	/**
	 * onHistoryDelete receives the whole entry; onHistoryToSearch receives just its name as the
	 * keyword.
	 */
	public interface SearchHistoryListener {
		void onHistoryDelete(HistorySerach history);

		void onHistoryToSearch(String keyword);
	}

}
