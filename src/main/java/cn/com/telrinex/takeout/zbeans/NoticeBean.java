/*
 * Holds settings for three notice forms, a dialog, a title and a flat label, each with a text and
 * an open flag; title and label also carry a link string. There is no logic: strings read null and
 * flags false until set.
 */
package cn.com.telrinex.takeout.zbeans;

/**
 * Unlike the brand and store beans it does not implement Serializable.
 */
public class NoticeBean {
	private String dialogText;// 对话框
	private boolean dialogOpen;// 对话框打开

	private String titleText;// 标题
	private String titleLinks;// 标题链接
	private boolean titleOpen;// 标题内容打开连接

	private String labelText;// 扁平内容
	private String labelLinks;// 扁平链接
	private boolean labelOpen;// 扁平内容打开连接

	public String getDialogText() {
		return dialogText;
	}

	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	/**
	 * Boolean getters use the is prefix, the JavaBeans form for booleans.
	 */
	public boolean isDialogOpen() {
		return dialogOpen;
	}

	public void setDialogOpen(boolean dialogOpen) {
		this.dialogOpen = dialogOpen;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getTitleLinks() {
		return titleLinks;
	}

	public void setTitleLinks(String titleLinks) {
		this.titleLinks = titleLinks;
	}

	public boolean isTitleOpen() {
		return titleOpen;
	}

	public void setTitleOpen(boolean titleOpen) {
		this.titleOpen = titleOpen;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public String getLabelLinks() {
		return labelLinks;
	}

	public void setLabelLinks(String labelLinks) {
		this.labelLinks = labelLinks;
	}

	public boolean isLabelOpen() {
		return labelOpen;
	}

	public void setLabelOpen(boolean labelOpen) {
		this.labelOpen = labelOpen;
	}

}
