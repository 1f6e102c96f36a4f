package jp.ne.cytemex.ibispaintx.app.jni;

import java.math.BigInteger;

import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Exception by native operation.
 */
public class NativeException extends Exception {
    /**
     * CODE_MEMORY_ERROR
     */
    public static final long CODE_MEMORY_ERROR = 0x0001000300000000L;
    /**
     * CODE_INVALID_PARAMETER_ERROR
     */
    public static final long CODE_INVALID_PARAMETER_ERROR = 0x0001000100000000L;
    /**
     * CODE_ILLEGAL_STATE_ERROR
     */
    public static final long CODE_ILLEGAL_STATE_ERROR = 0x0001000200000000L;
    /**
     * CODE_INITIALIZE_ERROR
     */
    public static final long CODE_INITIALIZE_ERROR = 0x0001001000000000L;
    /**
     * CODE_FILE_EOF_ERROR
     */
    public static final long CODE_FILE_EOF_ERROR = 0x1001000400000000L;
    /**
     * CODE_FILE_FLUSH_ERROR
     */
    public static final long CODE_FILE_FLUSH_ERROR = 0x1001000300000000L;
    /**
     * CODE_FILE_NO_OPEN_ERROR
     */
    public static final long CODE_FILE_NO_OPEN_ERROR = 0x1001000200000000L;
    /**
     * CODE_FILE_OPEN_ERROR
     */
    public static final long CODE_FILE_OPEN_ERROR = 0x1001000100000000L;
    /**
     * CODE_FILE_READ_ERROR
     */
    public static final long CODE_FILE_READ_ERROR = 0x1001002200000000L;
    /**
     * CODE_FILE_SKIP_ERROR
     */
    public static final long CODE_FILE_SKIP_ERROR = 0x1001002300000000L;
    /**
     * CODE_FILE_TYPE
     */
    public static final long CODE_FILE_TYPE = 0x1001000000000000L;
    /**
     * CODE_FILE_WRITE_ERROR
     */
    public static final long CODE_FILE_WRITE_ERROR = 0x1001002100000000L;
    /**
     * CODE_FILE_DELETE_ERROR
     */
    public static final long CODE_FILE_DELETE_ERROR = 0x1001002400000000L;
    /**
     * CODE_FILE_MOVE_ERROR
     */
    public static final long CODE_FILE_MOVE_ERROR = 0x1001002700000000L;
    /**
     * CODE_FILE_INFORMATION_ERROR
     */
    public static final long CODE_FILE_INFORMATION_ERROR = 0x1001002500000000L;
    /**
     * CODE_CREATE_DIRECTORY_ERROR
     */
    public static final long CODE_CREATE_DIRECTORY_ERROR = 0x1001002600000000L;
    /**
     * CODE_CHUNK_MASK
     */
    public static final long CODE_CHUNK_MASK = 0xce00000000000000L;
    /**
     * CODE_CHUNK_READ_ERROR
     */
    public static final long CODE_CHUNK_READ_ERROR = 0xce00000100000000L;
    /**
     * CODE_CHUNK_WRITE_ERROR
     */
    public static final long CODE_CHUNK_WRITE_ERROR = 0xce00000200000000L;
    /**
     * CODE_DATA_TYPE
     */
    public static final long CODE_DATA_TYPE = 0x2001000000000000L;
    /**
     * CODE_DATA_IMAGE_FORMAT_ERROR
     */
    public static final long CODE_DATA_IMAGE_FORMAT_ERROR = 0x2001001200000000L;
    /**
     * CODE_DATA_UNICODE_FORMAT_ERROR
     */
    public static final long CODE_DATA_UNICODE_FORMAT_ERROR = 0x2001001000000000L;
    /**
     * CODE_DATA_UTF8_FORMAT_ERROR
     */
    public static final long CODE_DATA_UTF8_FORMAT_ERROR = 0x2001001100000000L;
    /**
     * CODE_GENERAL_TYPE
     */
    public static final long CODE_GENERAL_TYPE = 0x0001000000000000L;
    /**
     * CODE_SYSTEM_TYPE
     */
    public static final long CODE_SYSTEM_TYPE = 0x4001000000000000L;
    /**
     * CODE_SYSTEM_GET_ATTR_ERROR
     */
    public static final long CODE_SYSTEM_GET_ATTR_ERROR = 0x4001001000000000L;
    /**
     * CODE_VECTOR_CONVERTER_MOVIE_ERROR
     */
    public static final long CODE_VECTOR_CONVERTER_MOVIE_ERROR = 0xc002000000000000L;
    /**
     * CODE_VECTOR_CONVERTER_MOVIE_INITIALIZE_FAILED
     */
    public static final long CODE_VECTOR_CONVERTER_MOVIE_INITIALIZE_FAILED = 0xc002000100000000L;
    /**
     * CODE_VECTOR_CONVERTER_MOVIE_CREATE_FAILED
     */
    public static final long CODE_VECTOR_CONVERTER_MOVIE_CREATE_FAILED = 0xc002000200000000L;
    /**
     * CODE_VECTOR_CONVERTER_MOVIE_NO_SUPPORT_FORMAT
     */
    public static final long CODE_VECTOR_CONVERTER_MOVIE_NO_SUPPORT_FORMAT = 0xc002000300000000L;
    /**
     * CODE_VECTOR_CONVERTER_VECTOR_FILE_ERROR
     */
    public static final long CODE_VECTOR_CONVERTER_VECTOR_FILE_ERROR = 0xc001000000000000L;
    /**
     * CODE_VECTOR_CONVERTER_VECTOR_FILE_NO_COMPLETE_IMAGE
     */
    public static final long CODE_VECTOR_CONVERTER_VECTOR_FILE_NO_COMPLETE_IMAGE = 0xc001000100000000L;
    /**
     * CODE_VECTOR_CONVERTER_VECTOR_FILE_INVALID_COMPLETE_IMAGE
     */
    public static final long CODE_VECTOR_CONVERTER_VECTOR_FILE_INVALID_COMPLETE_IMAGE = 0xc001000200000000L;
    /**
     * CODE_VECTOR_PLAYER_FILE_ERROR_MASK
     */
    public static final long CODE_VECTOR_PLAYER_FILE_ERROR_MASK = 0xb001000000000000L;
    /**
     * CODE_VECTOR_PLAYER_FILE_INVALID_FORMAT
     */
    public static final long CODE_VECTOR_PLAYER_FILE_INVALID_FORMAT = 0xb001000200000000L;
    /**
     * CODE_VECTOR_PLAYER_FILE_DAMAGED
     */
    public static final long CODE_VECTOR_PLAYER_FILE_DAMAGED = 0xb001000100000000L;
    /**
     * CODE_VECTOR_PLAYER_CHUNK_ERROR_MASK
     */
    public static final long CODE_VECTOR_PLAYER_CHUNK_ERROR_MASK = 0xb002000000000000L;
    /**
     * CODE_VECTOR_PLAYER_CHUNK_INVALID_VALUE
     */
    public static final long CODE_VECTOR_PLAYER_CHUNK_INVALID_VALUE = 0xb002000100000000L;
    /**
     * CODE_VECTOR_PLAYER_CHUNK_INCONSISTENT
     */
    public static final long CODE_VECTOR_PLAYER_CHUNK_INCONSISTENT = 0xb002000200000000L;
    /**
     * CODE_VECTOR_PLAYER_NOT_SUPPORT_ERROR_MASK
     */
    public static final long CODE_VECTOR_PLAYER_NOT_SUPPORT_ERROR_MASK = 0xb003000000000000L;
    /**
     * CODE_VECTOR_PLAYER_NOT_SUPPORT_OVER_LAYER_NUM
     */
    public static final long CODE_VECTOR_PLAYER_NOT_SUPPORT_OVER_LAYER_NUM = 0xb003000100000000L;

    /**
     * Constructor.
     */
    public NativeException() {
        super();
        this.errorCode = 0;
        this.errorMessage = null;
        this.detailMessage = null;
    }

    /**
     * Constructor.
     *
     * @param detailMessage the detailed message about this exception
     */
    public NativeException(String detailMessage) {
        super(detailMessage);
        // A string in the "CODE:0x<hex>(<message>)" form is split back into code and message. Any
        // other string gives code 0, and the whole string becomes the message.
        this.errorCode = this.parseErrorCode(detailMessage);
        this.errorMessage = this.parseErrorMessage(detailMessage);
        this.detailMessage = null;
    }

    /**
     * Constructor.
     *
     * @param detailMessage  the detailed message about this exception
     * @param throwableCause a throwable that is a cause of this error
     */
    public NativeException(String detailMessage, Throwable throwableCause) {
        super(detailMessage, throwableCause);
        this.errorCode = this.parseErrorCode(detailMessage);
        this.errorMessage = this.parseErrorMessage(detailMessage);
        this.detailMessage = null;
    }

    /**
     * Constructor.
     *
     * @param errorCode     the code of the occurred error
     * @param errorMessage  the message of the occurred error
     * @param detailMessage the detailed message about this exception
     */
    public NativeException(long errorCode, String errorMessage, String detailMessage) {
        // The message is built in the same form the string constructors parse, so the code and
        // message survive a round trip through getMessage().
        super(formatCodeMessage(errorCode, errorMessage));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.detailMessage = detailMessage;
    }

    /**
     * Constructor.
     *
     * @param errorCode      the code of the occurred error
     * @param errorMessage   the message of the occurred error
     * @param detailMessage  the detailed message about this exception
     * @param throwableCause a throwable that is a cause of this error
     */
    public NativeException(long errorCode, String errorMessage, String detailMessage, Throwable throwableCause) {
        super(formatCodeMessage(errorCode, errorMessage), throwableCause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.detailMessage = detailMessage;
    }

    /**
     * Constructor.
     *
     * @param throwableCause a throwable that is a cause of this error
     */
    public NativeException(Throwable throwableCause) {
        // Code 0 and null messages mean no native code is known, the same as the no-argument
        // constructor.
        super(throwableCause);
        this.errorCode = 0;
        this.errorMessage = null;
        this.detailMessage = null;
    }

    /**
     * Parses the error code from message.
     *
     * @param errorMessage the message of error
     * @return the error code
     */
    private long parseErrorCode(final String errorMessage) {
        final String codeHexPrefix = "CODE:0x";

        // Code 0 stands for "no code": it is returned for null, for a missing prefix, for empty
        // hex and for unparsable hex.
        if (errorMessage == null || !errorMessage.startsWith(codeHexPrefix)) {
            return 0;
        }
        String errorCodeText = errorMessage.substring(codeHexPrefix.length());
        // Only the text before the first '(' is the code. Without a '(', everything after the
        // prefix is parsed as hex.
        final int foundMessagePos = errorCodeText.indexOf('(');
        if (foundMessagePos == -1) {
            // just in case...
        } else {
            errorCodeText = errorCodeText.substring(0, foundMessagePos);
        }
        if (errorCodeText.length() <= 0) {
            return 0;
        }
        // longValue keeps only the low 64 bits. "ce00000100000000" becomes the negative long equal
        // to CODE_CHUNK_READ_ERROR, and hex longer than 16 digits is truncated without warning.
        try {
            // Codes with the highest bit set are written as 16 unsigned hex digits.
            return new BigInteger(errorCodeText, 16).longValue();
        } catch (NumberFormatException e) {
            DebugLog.warn("NativeException", "Invalid error code:" + errorCodeText);
            return 0;
        }
    }

    /**
     * Parses the error message from message.
     *
     * @param errorMessage the message of error
     * @return the error message
     */
    private String parseErrorMessage(final String errorMessage) {
        final String codeHexPrefix = "CODE:0x";

        // Null, empty and unprefixed input are returned unchanged, so the message falls back to
        // the full text.
        if (errorMessage == null || errorMessage.length() <= 0 || !errorMessage.startsWith(codeHexPrefix)) {
            return errorMessage;
        }
        String result = errorMessage.substring(codeHexPrefix.length());
        // The message starts after the first '(' and must end with ')'. For example,
        // "CODE:0x1(a(b))" yields "a(b)", while "CODE:0x1(" or "CODE:0x1(a" yields the original
        // string.
        final int foundMessagePos = result.indexOf('(');
        if (foundMessagePos == -1 || foundMessagePos + 1 >= result.length()) {
            return errorMessage;
        }
        result = result.substring(foundMessagePos + 1);
        if (result.endsWith(")")) {
            return result.substring(0, result.length() - 1);
        }
        return errorMessage;
    }

    /**
     * Format error code and message as the string.
     *
     * @param errorCode    the code of error
     * @param errorMessage the message of error
     * @return message
     */
    private static String formatCodeMessage(long errorCode, String errorMessage) {
        // %016x prints a negative long as unsigned two's-complement hex. For example,
        // CODE_CHUNK_MASK with message "m" gives "CODE:0xce00000000000000(m)". A null message is
        // printed as the text "null".
        return String.format("CODE:0x%016x(%s)", errorCode, errorMessage);
    }

    /**
     * Returns the code of the occurred error.
     *
     * @return error code
     */
    public long getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the message of the occurred error.
     *
     * @return error message
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Returns the detailed message about this exception.
     *
     * @return detail message
     */
    public String getDetailMessage() {
        return this.detailMessage;
    }

    /**
     * The code of the occurred error.
     */
    private long errorCode;
    /**
     * The message of the occurred error.
     */
    private String errorMessage;
    /**
     * The detailed message about this exception.
     */
    private String detailMessage;
}
