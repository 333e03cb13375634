/*
 * Success and failure share one method, which receives the friends array and an error text.
 */
package com.bellefen.store.common.callback;

import org.json.JSONArray;

public interface OnGetFriends {
    void onGetFriends(JSONArray friends, String error);
}
