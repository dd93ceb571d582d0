// Stand-in for Fabric (io.fabric.sdk.android.Fabric) under its obfuscated name b.a.a.a.c: logs the kits it is started with.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.Arrays;

public class c {
    private final boolean debuggable;
    private final Kit[] kits;

    c(boolean debuggable, Kit[] kits) {
        this.debuggable = debuggable;
        this.kits = kits;
    }

    /** with: starts Fabric. */
    public static c a(c fabric) {
        Log.i("Fabric", "kits " + Arrays.toString(fabric.kits) + ", debuggable " + fabric.debuggable);
        return fabric;
    }

    /** Fabric.Builder. */
    public static class a_2 {
        private boolean debuggable;
        private Kit[] kits = new Kit[0];

        public a_2(Context context) {
        }

        /** debuggable. */
        public a_2 a(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /** kits. */
        public a_2 a(Kit... kits) {
            this.kits = kits;
            return this;
        }

        /** build. */
        public c a() {
            return new c(debuggable, kits);
        }
    }
}
