/*
 * Game grid. Each cell shows the box's icon bitmap when the game has one, otherwise the portal
 * picture through RowAdapter.showImage, followed by the name and a state label.
 */
package com.velnomex.bucphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.bean.GameBean;

import java.util.List;

/**
 * The game grid: the box's icon or the portal's picture, the name and whether it is on the box.
 */
public class GameAdapter extends ListDataAdapter<GameBean> {
	/**
	 * Indexed by GameState.ordinal, so the order must match the enum: installed, not installed,
	 * installing, uninstalling.
	 */
	private static final String[] STATES = {"已安装", "未安装", "安装中", "卸载中"};

	public GameAdapter(Context context, List<GameBean> listDatas) {
		super(context, listDatas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game, parent, false);
		}
		GameBean bean = listDatas.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.game_icon);
		// The placeholder is set first, so a recycled cell never keeps another game's picture.
		icon.setImageResource(R.drawable.ic_image_default);
		if (bean.getIconBitmap() != null) {
			icon.setImageBitmap(bean.getIconBitmap());
		} else {
			RowAdapter.showImage(bean.getPicUrl(), icon);
		}
		((TextView) convertView.findViewById(R.id.game_name)).setText(bean.getName());
		TextView state = (TextView) convertView.findViewById(R.id.game_state);
		state.setText(STATES[bean.getGameState().ordinal()]);
		// Only installed games are drawn in the selected state.
		state.setSelected(bean.getGameState() == GameBean.GameState.INSTALL);
		return convertView;
	}
}
