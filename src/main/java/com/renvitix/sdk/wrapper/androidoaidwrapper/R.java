package com.renvitix.sdk.wrapper.androidoaidwrapper;

public final class R {
    private R() {
    }
}
