package com.zf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what reached the native stand-in: the lines it appends to the file named by
 * THIEVES_NATIVE_LOG (set by the build for tests). Loads the stand-in library for tests that call
 * natives before any ZView is created.
 */
public final class NativeLog {
    private static final Path FILE = Paths.get(System.getenv("THIEVES_NATIVE_LOG"));
    private long mark;

    static {
        System.loadLibrary("thieves");
    }

    private NativeLog(long mark) {
        this.mark = mark;
    }

    /** Starts reading at the end of what has been recorded so far. */
    public static NativeLog start() {
        try {
            return new NativeLog(Files.exists(FILE) ? Files.size(FILE) : 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The calls recorded since start(), one "native Class.method(args)" line each. */
    public List<String> lines() {
        try {
            if (!Files.exists(FILE)) {
                return new ArrayList<>();
            }
            byte[] all = Files.readAllBytes(FILE);
            String text = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to five seconds for a recorded line that starts with the prefix and returns it. */
    public String await(String prefix) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (String line : lines()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no native call " + prefix + " in " + lines());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
