// Stand-in for VideoKit's result callback (stubs/): b(outputPath) on success, b(returnCode) on
// failure.
package processing.ffmpeg.videokit;

public interface e {
    void b(String outputPath);

    void b(int returnCode);
}
