// Stand-in for the unserved library mobile-ffmpeg 4.x (com.arthenica.mobileffmpeg.FFmpeg): hands the
// command to Debian's ffmpeg program and waits for it. Written from this app's calls.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    static final String PROGRAM = "/usr/bin/ffmpeg";

    /**
     * Runs ffmpeg with the command's arguments (split at blanks; text in double or single quotes
     * stays one argument, without the quotes) and returns its exit code. Its output is kept for
     * Config.printLastCommandOutput.
     */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add(PROGRAM);
        args.addAll(split(command));
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            int rc = process.waitFor();
            Config.lastCommandOutput = output.toString("UTF-8");
            return rc;
        } catch (IOException e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        } catch (InterruptedException e) {
            Config.lastCommandOutput = e.toString();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    private static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArg = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArg = false;
                }
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(current.toString());
        }
        return args;
    }
}
