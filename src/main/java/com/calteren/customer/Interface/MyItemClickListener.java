/*
 * Callback reporting a clicked list item's view and position.
 */
package com.calteren.customer.Interface;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View v, int position);
}
