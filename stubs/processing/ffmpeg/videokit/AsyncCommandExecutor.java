// Stand-in for VideoKit's command task (stubs/): a() runs the command with Debian's ffmpeg in the
// background and reports the outcome to the callback from that thread.
package processing.ffmpeg.videokit;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final b_2 command;
    private final e callback;

    public a_2(b_2 command, e callback) {
        this.command = command;
        this.callback = callback;
    }

    public void a() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode;
                try {
                    List<String> commandLine = new ArrayList<>();
                    commandLine.add("ffmpeg");
                    commandLine.addAll(command.arguments);
                    Process process = new ProcessBuilder(commandLine)
                            .redirectErrorStream(true)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                            .start();
                    returnCode = process.waitFor();
                } catch (Exception exception) {
                    returnCode = -1;
                }
                if (returnCode == 0) {
                    callback.b(command.outputPath);
                } else {
                    callback.b(returnCode);
                }
            }
        }).start();
    }
}
