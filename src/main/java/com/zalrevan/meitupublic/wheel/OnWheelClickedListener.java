/*
 * Callback that receives the wheel and the index of the clicked item.
 */
package com.zalrevan.meitupublic.wheel;

public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
