package com.bellefen.store.common.callback;

/** Handed to the providers; none of them answers it yet. */
public interface OnExtrasCallBack {
}
