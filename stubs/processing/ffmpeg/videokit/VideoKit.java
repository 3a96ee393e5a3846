// Stand-in for the VideoKit FFmpeg library: its commands run Debian's ffmpeg program instead of
// the bundled native one. a() starts a command builder.
package processing.ffmpeg.videokit;

public class VideoKit {
    public CommandBuilder a() {
        return new CommandBuilder();
    }
}
