package com.obtevio.util.qrcode;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
