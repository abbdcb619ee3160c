/*
 * Callback that receives the position of the clicked list item.
 */
package com.alvotia.dlpartyun.widget.recycleview;

public interface OnItemClickListener {

        void onItemClick(int pos);

    }
