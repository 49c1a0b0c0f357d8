/*
 * Pairs a tool item's title with an int icon as public fields.
 */
package cn.com.telrinex.takeout.more;

public class ToolItemBean {
	public String Title;
	public int Icon;

	public ToolItemBean(String pTitle, int pIcon) {
		this.Title = pTitle;
		this.Icon = pIcon;
	}
}
