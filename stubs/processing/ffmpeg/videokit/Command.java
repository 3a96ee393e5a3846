// Stand-in for VideoKit's built command (stubs/): the ffmpeg arguments and the output path.
package processing.ffmpeg.videokit;

import java.util.List;

public class b_2 {
    final List<String> arguments;
    final String outputPath;

    b_2(List<String> arguments, String outputPath) {
        this.arguments = arguments;
        this.outputPath = outputPath;
    }
}
