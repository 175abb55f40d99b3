/*
 * Declares one callback method that receives an integer progress value.
 */
package com.ralvimex.demo.widget;

public interface UpdateProgressCallBack {
	public void Progress(int progress);
}
