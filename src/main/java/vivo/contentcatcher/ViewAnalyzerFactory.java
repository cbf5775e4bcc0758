/*
 * Holds two public static ints, versionCode and AIENGINE_ID, both writable.
 */
package vivo.contentcatcher;

public class ViewAnalyzerFactory {
    
    public static int versionCode;

    public static int AIENGINE_ID = 997;
}
