package com.calrenor.thapster.android;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
