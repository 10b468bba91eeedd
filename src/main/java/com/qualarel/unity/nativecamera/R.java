package com.qualarel.unity.nativecamera;

public final class R {
  private R() {}
}
