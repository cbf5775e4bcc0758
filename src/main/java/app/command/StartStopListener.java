/*
 * Listener with one callback for a component starting and one for it stopping.
 */
package app.command;

/**
 * 组件启动停止监听器
 */

public interface StartStopListener {
    void onStart();

    void onStop();
}
