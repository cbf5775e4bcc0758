/*
 * Declares getSpanType, the integer kind code each implementing span returns.
 */
package app.span;

public interface TypedSpan {
    public int getSpanType();
}
