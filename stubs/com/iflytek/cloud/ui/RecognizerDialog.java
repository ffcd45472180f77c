// Stand-in for the iFlytek speech SDK (not served): there is no microphone, so show() records the silence it
// hears for VAD_BOS ms into a wav at ASR_AUDIO_PATH and then reports "no speech".
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecognizerDialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;
    private Runnable pending;

    public RecognizerDialog(Context context, InitListener initListener) {
        initListener.onInit(0);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        String bosParam = recognizer.getParameter(SpeechConstant.VAD_BOS);
        // With VAD_BOS unset the wait is 4000 ms, and with no ASR_AUDIO_PATH no file is written,
        // yet onError still follows; iFlytek's RecognizerDialog shows a dialog and listens on the
        // microphone.
        int bos = bosParam == null ? 4000 : Integer.parseInt(bosParam);
        String path = recognizer.getParameter(SpeechConstant.ASR_AUDIO_PATH);
        if (path != null) {
            try {
                writeSilence(new File(path), bos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                listener.onError(new SpeechError("\u60a8\u597d\u50cf\u6ca1\u6709\u8bf4\u8bdd\u54e6"));
            }
        };
        main.postDelayed(pending, bos);
    }

    public void dismiss() {
        if (pending != null) {
            main.removeCallbacks(pending);
        }
        pending = null;
    }

    /** A RIFF/WAVE file, 16 kHz mono 16-bit PCM, of ms milliseconds of zeros. */
    private static void writeSilence(File file, int ms) throws IOException {
        int dataSize = 16000 * ms / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(16000 * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(dataSize);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
