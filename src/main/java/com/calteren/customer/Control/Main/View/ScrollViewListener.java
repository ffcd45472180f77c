/*
 * Callback for MyScrollView scroll changes, giving new and previous x and y offsets.
 */
package com.calteren.customer.Control.Main.View;

public   interface   ScrollViewListener {
	// 监听滚动幅度的接口
	void onScrollChanged(MyScrollView scrollView,
                              int x, int y, int oldx, int oldy);

}
