// Stand-in for VideoKit's result callback (stubs/): onSuccess(outputPath) on success,
// onFailure(returnCode) on failure.
package processing.ffmpeg.videokit;

public interface ProcessingListener {
    void onSuccess(String outputPath);

    void onFailure(int returnCode);
}
