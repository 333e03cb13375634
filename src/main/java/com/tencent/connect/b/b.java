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
    int i;
    if (Build.VERSION.SDK_INT >= 19) {
      i = 67;
    } else {
      i = 3;
    }
    if (Build.VERSION.SDK_INT >= 21) {
      i |= 0x80;
    }
    // XOR with 0xFFFFFFFF is bitwise NOT, so only the bits in i are cleared. On API 21 and above i
    // = 67 | 0x80 = 0xC3, and all other flags are kept.
    intent.setFlags(intent.getFlags() & (i ^ 0xFFFFFFFF));
  }
}
