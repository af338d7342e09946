/*
 * Wraps a picked bitmap for upload, along with a delete flag.
 */
package com.privaza.craftsman.bean;

import android.graphics.Bitmap;

public class WorksData {
	private Bitmap bitmap;
	private boolean isDelete;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public boolean getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
