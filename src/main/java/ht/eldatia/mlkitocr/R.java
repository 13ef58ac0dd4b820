package ht.eldatia.mlkitocr;

public final class R {
    private R() {}
}
