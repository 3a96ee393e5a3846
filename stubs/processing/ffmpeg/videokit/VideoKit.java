// Stand-in for the VideoKit FFmpeg library: its commands run Debian's ffmpeg program instead of
// the bundled native one. createCommand() starts a command builder.
package processing.ffmpeg.videokit;

public class VideoKit {
    public CommandBuilder createCommand() {
        return new CommandBuilder();
    }
}
