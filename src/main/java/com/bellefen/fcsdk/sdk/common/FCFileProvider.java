package com.bellefen.fcsdk.sdk.common;

import android.support.v4.content.FileProvider;

/**
 * The SDK's file provider (authority: the package name + ".fc.fileProvider"), so that shared files
 * reach other apps as content URIs.
 */
public class FCFileProvider extends FileProvider {
}
