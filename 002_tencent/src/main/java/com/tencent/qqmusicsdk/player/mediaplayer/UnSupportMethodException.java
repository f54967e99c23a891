package com.tencent.qqmusicsdk.player.mediaplayer;

/**
 * A checked exception thrown by QQMediaPlayer for calls the software decoder cannot serve, so
 * callers of those methods must catch or declare it.
 */
public class UnSupportMethodException extends Exception {
    /**
     * Keep this value fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 7814595552046173042L;

    /**
     * Constructs a new {@code UnSupportMethodException} that includes the
     * current stack trace.
     */
    public UnSupportMethodException() {
    }

    /**
     * Constructs a new {@code UnSupportMethodException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public UnSupportMethodException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code UnSupportMethodException} with the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public UnSupportMethodException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code UnSupportMethodException} with the current stack
     * trace and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public UnSupportMethodException(Throwable throwable) {
        // The message becomes the cause's toString(), or null when the cause is null.
        super((throwable == null ? null : throwable.toString()), throwable);
    }
}
