/*
 * Provides helpers for walking an android.util.JsonReader one token at a time. nextJsonToken
 * consumes exactly one token; it returns the value for names and scalars and null for structural
 * tokens and JSON null. skipToTargetToken calls it repeatedly until the target token is next.
 * Checked exceptions from the reader are rethrown unchecked through sneakyThrow.
 */
package com.vivo.notes.easyshare;

import android.util.JsonReader;
import android.util.JsonToken;

public class EasyShareTransferJsonUtils {
    public static final String NAME_DATABASE_TABLE = "table_name";
    /**
     * True for scalar value tokens, including NULL; false for names, object/array boundaries and
     * END_DOCUMENT.
     */
    public static boolean isValueJsonToken(JsonToken token) {
        return (token == JsonToken.BOOLEAN
                || token == JsonToken.NUMBER
                || token == JsonToken.STRING
                || token == JsonToken.NULL);
    }
    public static Object nextJsonToken(JsonReader r) {
        try {
            JsonToken token = r.peek();
            if (token == JsonToken.NAME) {
                return r.nextName();
            } else if (token == JsonToken.END_OBJECT) {
                r.endObject();
            } else if (token == JsonToken.BEGIN_ARRAY) {
                r.beginArray();
            } else if (token == JsonToken.BOOLEAN) {
                return r.nextBoolean();
            } else if (token == JsonToken.BEGIN_OBJECT) {
                r.beginObject();
            } else if (token == JsonToken.END_ARRAY) {
                r.endArray();
            } else if (token == JsonToken.NULL) {
                r.nextNull();
            } else if (token == JsonToken.STRING) {
                return r.nextString();
            } else if (token == JsonToken.NUMBER) {
                // Uses nextInt, so a number that does not fit an int throws; the exception is
                // rethrown below.
                return r.nextInt();
            }
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(th);
        }
        // Also reached at END_DOCUMENT, which no branch consumes, so the reader does not move.
        return null;
    }
    /**
     * Returns true with the target still unconsumed, or false at end of document. Boundaries are
     * consumed on the way, so the target is found at any depth: on {"a":1,"b":[...]} with target
     * BEGIN_ARRAY, it consumes BEGIN_OBJECT, "a", 1 and "b", then stops. A target of END_DOCUMENT
     * always returns false.
     */
    public static boolean skipToTargetToken(JsonReader r, JsonToken target) {
        JsonToken token;
        try {
            token = r.peek();
            while (token != target && token != JsonToken.END_DOCUMENT) {
                nextJsonToken(r);
                token = r.peek();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
        if (token != JsonToken.END_DOCUMENT) {
            return true;
        }
        return false;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
