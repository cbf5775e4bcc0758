/*
 * Holds per-recording settings: byte rate, output file and start time, plus a state and a last
 * position and timestamp that reset sets to 0 and -1.
 */
package app.recorder;

import java.io.File;

public class RecordSession {
    private int bytesPerSecond;
    private File outputFile;
    private long startTime;
    private int state = 0;
    private long lastPosition;
    private long lastTimestamp;

    public RecordSession() {
    }

    public void reset() {
        this.state = 0;
        this.lastPosition = -1L;
        this.lastTimestamp = -1L;
    }

    public void setBitRate(int bitRate) {
        // For example, 128000 bits per second gives 16000 bytes per second.
        this.bytesPerSecond = bitRate / 8;
    }

    public void setOutput(File file, long time) {
        this.outputFile = file;
        this.startTime = time;
    }
}
