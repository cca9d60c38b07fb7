package com.zentavik.google.sambl.resources;

public final class R {
    public static final class mipmap {
        public static final int game_icon = 2131361792;
    }
}
