/*
 * A Runnable with an empty run method.
 */
package com.vivo.notes;

class PlaceholderRunnable implements Runnable {
    @Override
    public void run() {

    }
}
