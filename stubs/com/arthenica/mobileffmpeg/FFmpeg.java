/*
 * Stand-in for mobile-ffmpeg (com.arthenica, not served by any registry): runs Debian's ffmpeg
 * program with the same arguments, its standard input closed, and returns its exit code (0 on
 * success). An interrupt of the waiting thread stops the program and gives 255, as a cancel does.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** The arguments are split on spaces. */
    public static int execute(String command) {
        return execute(command.split(" "));
    }

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        Process process = null;
        try {
            process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return 255;
        } catch (IOException e) {
            Log.e("mobile-ffmpeg", "ffmpeg did not run", e);
            return 1;
        }
    }
}
