// Stand-in for the MP3 recorder com.czt.mp3recorder (the microphone is a device): between
// start and stop it writes one silent MPEG-1 Layer III frame into the file.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    // 128 kbit/s, 44.1 kHz, mono: a frame of 417 bytes.
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
    private static final int FRAME_SIZE = 417;

    private File file;
    private FileOutputStream out;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        out = new FileOutputStream(file);
        byte[] frame = new byte[FRAME_SIZE];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        out.write(frame);
        out.flush();
    }

    public void stop() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }
}
