/*
 * A token check reports only a yes/no validity answer.
 */
package com.bellefen.store.common.callback;

public interface CheckTokenCallBack {
    void onChecked(boolean valid);
}
