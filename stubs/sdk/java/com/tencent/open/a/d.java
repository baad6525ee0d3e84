/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the level check (d.a) and the external
 * storage information (d.b, d.c) that com.tencent.open.a.f uses to pick the log directory.
 */
package com.tencent.open.a;

import android.os.Environment;

public class d {

    public static class a {
        /** True when level is one of the bits of mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) != 0;
        }
    }

    public static class b {
        /** The external storage, or null when it is not mounted. */
        public static c b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new c(Environment.getExternalStorageDirectory().getUsableSpace());
        }
    }

    public static class c {
        private final long available;

        c(long available) {
            this.available = available;
        }

        /** Free bytes. */
        public long c() {
            return available;
        }
    }
}
