// Stand-in for VideoKit's command task (stubs/): execute() runs the command with Debian's ffmpeg in the
// background and reports the outcome to the callback from that thread.
package processing.ffmpeg.videokit;

import java.util.ArrayList;
import java.util.List;

public class AsyncCommandExecutor {
    private final Command command;
    private final ProcessingListener callback;

    public AsyncCommandExecutor(Command command, ProcessingListener callback) {
        this.command = command;
        this.callback = callback;
    }

    public void execute() {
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
                    callback.onSuccess(command.outputPath);
                } else {
                    callback.onFailure(returnCode);
                }
            }
        }).start();
    }
}
