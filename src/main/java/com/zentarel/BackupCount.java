package com.zentarel;

/**
 * The number of contacts to back up and the number of full batches they fill.
 */
public class BackupCount {

	private int count;
	private int pageCount;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
