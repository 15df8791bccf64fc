/*
 * Receives taps from AlertView: the view itself and the item position.
 */
package com.ixsario.hlzm.weight;

/**
 * 类描述：AlertView的选项点击，取消为-1
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
