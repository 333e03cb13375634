package com.tencent.connect.b;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public class b
{
  /**
   * Returns true when there is no activity, when there is no calling activity (it was not started
   * for a result), or when the caller's package differs from this app's package.
   */
  public static boolean a(Activity activity)
  {
    if (activity == null) {
      return true;
    }
    ComponentName callingActivity = activity.getCallingActivity();
    if (callingActivity == null) {
      return true;
    }
    String packageName = callingActivity.getPackageName();
    return (packageName == null) || (!packageName.equals(activity.getPackageName()));
  }
  
  // Strips the URI permission grant flags from the intent
  public static void a(Intent intent)
  {
    if (intent == null) {
      return;
    }
    int grantFlags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
    } else {
      grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      grantFlags |= Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
    }
    // XOR with 0xFFFFFFFF is bitwise NOT, so only the bits in grantFlags are cleared. On API 21 and
    // above these are the read, write, persistable and prefix URI grant flags, and all other flags
    // are kept.
    intent.setFlags(intent.getFlags() & (grantFlags ^ 0xFFFFFFFF));
  }
}
