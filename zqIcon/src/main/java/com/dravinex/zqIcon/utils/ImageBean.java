package com.dravinex.zqIcon.utils;

/**
 * One entry of the album list: folder name, its first image and how many images it holds.
 */
public class ImageBean {
	private String topImagePath;
	private String folderName;
	/**
	 * Stays 0 unless it is set. The "所有图片" entry built in PhotoActivity never sets it.
	 */
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
