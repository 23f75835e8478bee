package com.dalvaren.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaren.view.R;

/**
 * Holder kept as the tag of an item_menu row; each view is looked up once on first access.
 */
public class MenuWrapper {

	private View mBaseView;

	private TextView mMenuText;

	private ImageView mFullImgView;

	private ImageView mMenuView;

	/**
	 * base is the item_menu row. Every lookup searches inside it.
	 */
	public MenuWrapper(View base) {
		mBaseView = base;
	}

	/**
	 * Each view is cached once found. A view that is not found is looked up again on the next
	 * call.
	 */
	public TextView getMenuText() {
		if (mMenuText == null) {
			mMenuText = (TextView) mBaseView.findViewById(R.id.item_menu_text);
		}
		return mMenuText;
	}

	public ImageView getFullImgView() {
		if (mFullImgView == null) {
			mFullImgView = (ImageView) mBaseView.findViewById(R.id.item_menu_full);
		}
		return mFullImgView;
	}

	/** The row itself carries the selected state */
	public View getSelView() {
		return mBaseView;
	}

	public ImageView getMenuView() {
		if (mMenuView == null) {
			mMenuView = (ImageView) mBaseView.findViewById(R.id.item_menu_icon);
		}
		return mMenuView;
	}
}
