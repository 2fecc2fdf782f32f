package com.tortalin.ntuc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.tortalin.ntuc.permission.C2D_MESSAGE";
    }
}
