/*
 * A Runnable whose run method does nothing.
 */
package com.vivo.notes;

class DummyRunnable implements Runnable {
    @Override
    public void run() {

    }
}
