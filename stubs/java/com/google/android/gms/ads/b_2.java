package com.google.android.gms.ads;

/**
 * Plain stand-in for the ads AdRequest and its builder (b(device) adds a test device,
 * a() builds). a is the emulator's device id.
 */
public class b_2 {

    public static final String a = "EMULATOR";

    public static class a_2 {

        public a_2 b(String testDevice) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
