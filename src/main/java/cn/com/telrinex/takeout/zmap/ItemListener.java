/*
 * Map tap callbacks; MyMapActivity passes one to CustomItemizedOverlay and leaves onLongClick
 * empty.
 */
package cn.com.telrinex.takeout.zmap;

public interface ItemListener {
	void onClick(int position);
	void onLongClick(int height,int weight);
	void onTouch();
}
