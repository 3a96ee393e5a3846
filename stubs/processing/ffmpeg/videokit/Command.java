// Stand-in for VideoKit's built command (stubs/): the ffmpeg arguments and the output path.
package processing.ffmpeg.videokit;

import java.util.List;

public class Command {
    final List<String> arguments;
    final String outputPath;

    Command(List<String> arguments, String outputPath) {
        this.arguments = arguments;
        this.outputPath = outputPath;
    }
}
