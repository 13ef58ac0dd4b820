package com.eldatia.plugins;

public final class R {
    private R() {}
}
