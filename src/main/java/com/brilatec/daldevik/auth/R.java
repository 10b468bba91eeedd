package com.brilatec.daldevik.auth;

public final class R {
  private R() {}
}
