package com.peldador.songify;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
