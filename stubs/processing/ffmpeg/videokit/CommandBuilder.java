// Stand-in for VideoKit's command builder (stubs/): collects the ffmpeg arguments of one command.
package processing.ffmpeg.videokit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandBuilder {
    private final List<String> flags = new ArrayList<>();
    private final List<String> customOptions = new ArrayList<>();
    private String inputPath;
    private String outputPath;

    /** Overwrites an existing output file. */
    public CommandBuilder overwriteOutput() {
        flags.add("-y");
        return this;
    }

    public CommandBuilder inputPath(String inputPath) {
        this.inputPath = inputPath;
        return this;
    }

    /** Allows experimental codecs. */
    public CommandBuilder experimentalFlag() {
        flags.addAll(Arrays.asList("-strict", "experimental"));
        return this;
    }

    public CommandBuilder outputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    /** Options placed between the input and the output, split at white space. */
    public CommandBuilder customCommand(String options) {
        customOptions.addAll(Arrays.asList(options.trim().split("\\s+")));
        return this;
    }

    public Command build() {
        List<String> arguments = new ArrayList<>(flags);
        arguments.add("-i");
        arguments.add(inputPath);
        arguments.addAll(customOptions);
        arguments.add(outputPath);
        return new Command(arguments, outputPath);
    }
}
