/*
 * Picks a soft decoder for an audio file by reading up to its first 64 bytes and offering them to
 * the decoders in a fixed order (WAV, Vorbis, FLAC, APE, M4A, then MP3), taking the first whose
 * checkFormat accepts them. getDecoderFormFile also initialises that decoder. getAudioType maps
 * the decoder's format name, or the file extension when no decoder matches, to an AudioType.
 * getAudioBitDept and calcBitDept derive bytes per sample when a decoder does not report it.
 */
package com.tencent.mediaplayer;

import com.tencent.mediaplayer.ape.ApeDecoder;
import com.tencent.mediaplayer.flac.FLACDecoder;
import com.tencent.mediaplayer.m4a.M4ADecoder;
import com.tencent.mediaplayer.mp3.MP3Decoder;
import com.tencent.mediaplayer.ogg.VorbisDecoder;
import com.tencent.mediaplayer.wav.WavDecoder;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Tells the format of an audio file (by its header or its extension) and finds its decoder.
 */
public class AudioRecognition {

    private static final String TAG = "AudioRecognition";
    private static final int HEAD_LENGTH = 64;

    /**
     * Bytes per sample from a decoded byte count and the time it covers; 0 if a factor is 0.
     */
    public static int calcBitDept(long bytes, long timeMs, int channels, long sampleRate) {
        if (bytes == 0 || timeMs == 0 || channels == 0 || sampleRate == 0) {
            return 0;
        }
        // Bytes per sample = bytes / (seconds × channels × rate): 17640 bytes in 100 ms of stereo
        // 44100 Hz give 17640000 / 8820000 = 2.
        return (int) Math.round(bytes * 1000.0 / (timeMs * channels * sampleRate));
    }

    /**
     * An initialised decoder whose format matches the file's header, or null.
     */
    public static BaseDecoder getDecoderFormFile(String path) {
        BaseDecoder decoder = findDecoder(path);
        if (decoder == null) {
            return null;
        }
        try {
            // A non-zero init result falls through to release, so the decoder's resources are
            // freed before null is returned.
            if (decoder.init(path, false) == 0) {
                return decoder;
            }
        } catch (Throwable t) {
            SDKLog.e(TAG, t);
            return null;
        }
        decoder.release();
        return null;
    }

    /**
     * The bit depth the decoder reports, or else the one measured by decoding the first buffer.
     */
    public static int getAudioBitDept(BaseDecoder decoder, AudioInformation information) {
        if (information.getBitDept() > 0) {
            return information.getBitDept();
        }
        // 8192 shorts hold 16384 bytes, so decodeData is given the buffer size in bytes; the
        // current time after this first decode is taken as the span those bytes cover.
        short[] buffer = new short[8192];
        int bytes = decoder.decodeData(buffer.length * 2, buffer);
        return calcBitDept(bytes, decoder.getCurrentTime(), information.getChannels(),
                information.getSampleRate());
    }

    public static String recognitionAudioFormatByExtensions(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Locale.US keeps lower-casing the same in every default locale, so "MP3" matches "mp3".
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.equals("mp3") || ext.equals("ogg") || ext.equals("m4a") || ext.equals("flac")
                || ext.equals("ape") || ext.equals("wav")) {
            return ext;
        }
        return null;
    }

    /**
     * Type of the file by the first decoder whose header check accepts it, else by extension.
     */
    static AudioFormat.AudioType getAudioType(String path) {
        BaseDecoder decoder = findDecoder(path);
        // A decoder that matches but reports no format name also falls back to the extension.
        String format = decoder != null ? decoder.getFormatType() : null;
        if (format == null) {
            try {
                format = recognitionAudioFormatByExtensions(path);
            } catch (Exception e) {
                SDKLog.e(TAG, e);
            }
        }
        if ("mp3".equals(format)) {
            return AudioFormat.AudioType.MP3;
        } else if ("ogg".equals(format)) {
            return AudioFormat.AudioType.OGG;
        } else if ("m4a".equals(format)) {
            return AudioFormat.AudioType.M4A;
        } else if ("flac".equals(format)) {
            return AudioFormat.AudioType.FLAC;
        } else if ("ape".equals(format)) {
            return AudioFormat.AudioType.APE;
        } else if ("wav".equals(format)) {
            return AudioFormat.AudioType.WAV;
        }
        return AudioFormat.AudioType.UNSUPPORT;
    }

    private static BaseDecoder findDecoder(String path) {
        byte[] head = readHead(path);
        if (head == null) {
            return null;
        }
        // Order matters: the first decoder whose check passes wins, and MP3, placed last, is only
        // tried after every other check fails.
        BaseDecoder[] decoders = {new WavDecoder(), new VorbisDecoder(), new FLACDecoder(),
                new ApeDecoder(), new M4ADecoder(), new MP3Decoder()};
        for (BaseDecoder decoder : decoders) {
            // A check that throws is logged and treated as a rejection, so the loop moves on to
            // the next decoder.
            try {
                if (decoder.checkFormat(path, head)) {
                    return decoder;
                }
            } catch (Throwable t) {
                SDKLog.e(TAG, t);
            }
        }
        return null;
    }

    private static byte[] readHead(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[HEAD_LENGTH];
            int len = in.read(head);
            // An empty file, where read returns -1, gives null, so no decoder is tried.
            if (len <= 0) {
                return null;
            }
            // A file shorter than 64 bytes yields a head of exactly the bytes read, so the checks
            // see its true length; a single read may also return fewer bytes than the file has.
            if (len < HEAD_LENGTH) {
                byte[] shortHead = new byte[len];
                System.arraycopy(head, 0, shortHead, 0, len);
                head = shortHead;
            }
            return head;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SDKLog.e(TAG, e);
                }
            }
        }
    }
}
