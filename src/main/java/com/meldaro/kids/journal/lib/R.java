package com.meldaro.kids.journal.lib;

public final class R {

    private R() {
    }
}
