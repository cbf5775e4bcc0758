package app.recorder;

/**
 * SoundRecorder Recorder Interface, Defines the operations which
 * Recorder must implement.
 *
 */
public interface RecorderControl {
    public void setAudioSource(int audioSource);

    /**
     * The output format is passed as a String, not as an integer constant.
     */
    public void setOutputFormat(String outputFormat);

    public void setOutputFile(String filePath);

    public void prepare();

    public void start();

    public void stop();

    public void reset();

    public void finish();

    public void close();
}
