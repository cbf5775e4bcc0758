package com.vivo.easytransfer.chunk;

/** Stand-in for the phone-clone SDK's module progress listener: start, item count, byte size, finish code. */
public interface ProgressCallBack {
    void onStart(int code);

    void onProgressCount(long totalCount, long currentCount);

    void onProgressSize(long totalSize, long currentSize);

    void onFinish(int code);
}
