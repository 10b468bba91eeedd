package com.brilatec.daldevik.auth.keychain;

public final class R {
  private R() {}
}
