/*
 * Kind 0 posts a TokenRunnable with the given string to the main thread and returns Unit. Any
 * other kind turns a Byte into two lowercase hex digits.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;

import app.runners.TokenRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HexFormatLambda implements Function1 {
    public final int kind;

    public HexFormatLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p) {
        switch (kind) {
            case 0:
                String token = (String) p;
                new Handler(Looper.getMainLooper()).post(new TokenRunnable(3, token));
                break;
            default:
                byte b = ((Byte) p).byteValue();
                // The Byte is formatted unsigned and zero-padded, so 10 gives "0a" and -1 gives
                // "ff".
                return String.format("%02x", b);
        }
        return Unit.INSTANCE;
    }
}
