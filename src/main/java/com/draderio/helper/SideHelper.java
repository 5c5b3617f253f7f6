/*
 * Maps a Side to its small side icon and applies it to an ImageView, with the enum name as content
 * description.
 */
package com.draderio.helper;

import android.widget.ImageView;

import com.draderio.R;
import com.draderio.core.entity.Side;

public class SideHelper {

	/**
	 * A side that is null or not one of the four mapped values gets the empty drawable.
	 */
	public static int getSide(Side side) {
		return side == Side.sell ? R.drawable.ico_side_list_sm : side == Side.buy ? R.drawable.ico_side_buy_sm
				: side == Side.listbuy ? R.drawable.ico_side_dual_sm: side == Side.refi ? R.drawable.ico_side_refi_sm : R.drawable.empty;
	}

	/**
	 * A null side leaves the image and description untouched.
	 */
	public static void setSideImage(ImageView sideImage, Side side) {
		if (side != null) {
			sideImage.setImageResource(getSide(side));
			sideImage.setContentDescription(side.name());
		}
	}
}
