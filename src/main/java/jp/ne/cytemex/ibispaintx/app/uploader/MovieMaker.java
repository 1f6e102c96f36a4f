/*
 * Encodes raw video frames into an H.264 ("video/avc") stream and writes the encoder's output
 * bytes straight to a file, with no container around them, calling MediaCodec and its helper
 * classes only through reflection handles resolved once at class load. The call order is start,
 * then appendImage once per frame with end set on the last one, then end. start picks an encoder
 * with findEncoder, configures and starts it, and opens the file. appendImage queues one frame and
 * drains output into the stream. end stops and releases the codec and closes the file. Every
 * failure stores a message in error, which getError returns.
 */
package jp.ne.cytemex.ibispaintx.app.uploader;

import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

public class MovieMaker {
    /**
     * Static reflection handles shared by all instances; each stays null until initReflection
     * resolves it.
     */
    private static Class<?> mediaCodecClass = null;
    private static Method configureMethod = null;
    private static Method createByCodecNameMethod = null;
    private static Method dequeueInputBufferMethod = null;
    private static Method dequeueOutputBufferMethod = null;
    private static Method getInputBuffersMethod = null;
    private static Method getOutputBuffersMethod = null;
    private static Method getOutputFormatMethod = null;
    private static Method queueInputBufferMethod = null;
    private static Method releaseMethod = null;
    private static Method releaseOutputBufferMethod = null;
    private static Method startMethod = null;
    private static Method stopMethod = null;
    private static Class<?> bufferInfoClass = null;
    private static Constructor<?> bufferInfoConstructor = null;
    private static Field offsetField = null;
    private static Field sizeField = null;
    private static Field flagsField = null;
    private static Class<?> mediaCryptoClass = null;
    private static Class<?> mediaFormatClass = null;
    private static Method createVideoFormatMethod = null;
    private static Method setFloatMethod = null;
    private static Method setIntegerMethod = null;
    private static Class<?> mediaCodecInfoClass = null;
    private static Method getCapabilitiesForTypeMethod = null;
    private static Method getNameMethod = null;
    private static Method getSupportedTypesMethod = null;
    private static Method isEncoderMethod = null;
    private static Class<?> codecCapabilitiesClass = null;
    private static Field colorFormatsField = null;
    private static Class<?> mediaCodecListClass = null;
    private static Method getCodecCountMethod = null;
    private static Method getCodecInfoAtMethod = null;

    static {
        // Runs once when the class loads, so every instance sees the same handles.
        initReflection();
    }

    private static void initReflection() {
        // Below API 16 nothing is looked up, so every handle stays null and isAvailableReflection
        // returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            DebugLog.warn("MovieMaker", "This device does not support API Level 16.");
        }
        else{
            // Lookups run in this order, and the first exception ends the block: handles resolved
            // before it keep their values and every later one stays null.
            try{
                mediaCodecClass = Class.forName("android.media.MediaCodec");
                bufferInfoClass = Class.forName("android.media.MediaCodec$BufferInfo");
                mediaCryptoClass = Class.forName("android.media.MediaCrypto");
                mediaFormatClass = Class.forName("android.media.MediaFormat");
                mediaCodecInfoClass = Class.forName("android.media.MediaCodecInfo");
                codecCapabilitiesClass = Class.forName("android.media.MediaCodecInfo$CodecCapabilities");
                mediaCodecListClass = Class.forName("android.media.MediaCodecList");
                MovieMaker.configureMethod = mediaCodecClass.getMethod("configure", mediaFormatClass, Surface.class, mediaCryptoClass, int.class);
                createByCodecNameMethod = mediaCodecClass.getMethod("createByCodecName", String.class);
                MovieMaker.dequeueInputBufferMethod = mediaCodecClass.getMethod("dequeueInputBuffer", long.class);
                MovieMaker.dequeueOutputBufferMethod = mediaCodecClass.getMethod("dequeueOutputBuffer", bufferInfoClass, long.class);
                getInputBuffersMethod = mediaCodecClass.getMethod("getInputBuffers");
                getOutputBuffersMethod = mediaCodecClass.getMethod("getOutputBuffers");
                getOutputFormatMethod = mediaCodecClass.getMethod("getOutputFormat");
                queueInputBufferMethod = mediaCodecClass.getMethod("queueInputBuffer", int.class, int.class, int.class, long.class, int.class);
                releaseMethod = mediaCodecClass.getMethod("release");
                releaseOutputBufferMethod = mediaCodecClass.getMethod("releaseOutputBuffer", int.class, boolean.class);
                startMethod = mediaCodecClass.getMethod("start");
                stopMethod = mediaCodecClass.getMethod("stop");
                bufferInfoConstructor = bufferInfoClass.getConstructor();
                offsetField = bufferInfoClass.getField("offset");
                sizeField = bufferInfoClass.getField("size");
                flagsField = bufferInfoClass.getField("flags");
                createVideoFormatMethod = mediaFormatClass.getMethod("createVideoFormat", String.class, int.class, int.class);
                setFloatMethod = mediaFormatClass.getMethod("setFloat", String.class, float.class);
                setIntegerMethod = mediaFormatClass.getMethod("setInteger", String.class, int.class);
                getCapabilitiesForTypeMethod = mediaCodecInfoClass.getMethod("getCapabilitiesForType", String.class);
                getNameMethod = mediaCodecInfoClass.getMethod("getName");
                getSupportedTypesMethod = mediaCodecInfoClass.getMethod("getSupportedTypes");
                isEncoderMethod = mediaCodecInfoClass.getMethod("isEncoder");
                colorFormatsField = codecCapabilitiesClass.getField("colorFormats");
                getCodecCountMethod = mediaCodecListClass.getMethod("getCodecCount");
                getCodecInfoAtMethod = mediaCodecListClass.getMethod("getCodecInfoAt", int.class);
            }
            catch(ClassNotFoundException e){
                DebugLog.error("MovieMaker", "Class is not found.", e);
            }
            catch(NoSuchMethodException e){
                DebugLog.error("MovieMaker", "Method is not found.", e);
            }
            catch(NoSuchFieldException e){
                DebugLog.error("MovieMaker", "Field is not found.", e);
            }
            catch(LinkageError e){
                DebugLog.error("MovieMaker", "Linkage error occurred.", e);
            }
        }
    }

    /**
     * True only when every handle resolved; both start and end refuse to touch the codec
     * otherwise.
     */
    public static boolean isAvailableReflection() {
        return mediaCodecClass != null
                && MovieMaker.configureMethod != null && createByCodecNameMethod != null && dequeueInputBufferMethod != null
                && dequeueOutputBufferMethod != null && getInputBuffersMethod != null && getOutputBuffersMethod != null && getOutputFormatMethod != null
                && queueInputBufferMethod != null && releaseMethod != null && releaseOutputBufferMethod != null
                && startMethod != null && stopMethod != null && bufferInfoClass != null && bufferInfoConstructor != null
                && offsetField != null && sizeField != null && flagsField != null && mediaCryptoClass != null && mediaFormatClass != null
                && createVideoFormatMethod != null && setFloatMethod != null && setIntegerMethod != null && mediaCodecInfoClass != null && getCapabilitiesForTypeMethod != null
                && getNameMethod != null && getSupportedTypesMethod != null && isEncoderMethod != null && codecCapabilitiesClass != null && colorFormatsField != null && isEncoderMethod != null
                && mediaCodecListClass != null && getCodecCountMethod != null && getCodecInfoAtMethod != null;
    }

    /**
     * The MediaCodec instance, non-null from a successful start until end or a failed start
     * releases it.
     */
    private Object codec = null;
    /**
     * The internal format index 0 to 6 from findEncoder, not the codec's own color constant; -1
     * until start reads one.
     */
    private int colorFormat = -1;
    /**
     * One BufferInfo reused by every dequeueOutputBuffer call; the codec fills its offset, size
     * and flags.
     */
    private Object bufferInfo = null;
    /**
     * Arrays fetched after the codec starts, indexed by the buffer ids that the dequeue calls
     * return.
     */
    private ByteBuffer[] inputBuffers = null;
    private ByteBuffer[] outputBuffers = null;
    private String outputPath = null;
    private OutputStream outputStream = null;
    private int width = 0;
    private int height = 0;
    private int bitrate = 0;
    private float frameRate = 0.0f;
    private int iFrameInterval = 0;
    /**
     * Frames queued since start, used to derive each frame's presentation time.
     */
    private int frameCount = 0;
    /**
     * Last failure message; start clears it, while appendImage and end never do, so one earlier
     * failure makes end return false.
     */
    private String error = null;

    public String getError() {
        return error;
    }

    public MovieMaker() {
    }

    @SuppressWarnings("deprecation")
    public boolean start(String outputPath, int width, int height, int bitrate, float frameRate, int iFrameInterval) {
        // A second start while running returns true and ignores the new arguments.
        if (codec != null && outputStream != null) {
            // 既に開始済み
            return true;
        }

        // Every numeric setting must be positive; a zero frameRate would otherwise divide the
        // timestamps by zero.
        if (outputPath == null || outputPath.length() <= 0 || width <= 0 || height <= 0 || bitrate <= 0 || frameRate <= 0.0f || iFrameInterval <= 0) {
            error = "Parameter is invalid.";
            return false;
        }

        if (!isAvailableReflection()) {
            error = "Reflection is not available.";
            return false;
        }

        // frameCount is reset so the timestamps of the new stream begin at zero.
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.frameCount = 0;
        error = null;

        try {
            final String mimeType = "video/avc";
            // findEncoder returns {MediaCodecInfo, format index} or null; with true it also
            // accepts encoders whose best format is I411, I422 or YUY2.
            Object[] encoderInfo = findEncoder(mimeType, true);
            if(encoderInfo == null || encoderInfo.length < 2) {
                encoderInfo = findEncoder(mimeType, false);
                if(encoderInfo == null || encoderInfo.length < 2) {
                    error = "There is not avc encoder on this deivce.";
                    return false;
                }
            }

            String codecName = (String)getNameMethod.invoke(encoderInfo[0]);
            // This index is what getEncoderColorFormat later reports; the switch below turns it
            // into the value the codec expects.
            colorFormat = (Integer)encoderInfo[1];
            if(colorFormat == -1) {
                error = "The color format of the encoder is unknown.";
                return false;
            }

            DebugLog.debug("MovieMaker", "Using encoder name:" + codecName + " color format:" + colorFormat);

            // createByCodecName and createVideoFormat are static, so the invoke target is null.
            codec = createByCodecNameMethod.invoke(null, codecName);
            if(codec == null) {
                error = "Can't create the encoder.";
                return false;
            }
            Object format = createVideoFormatMethod.invoke(null, mimeType, width, height);
            setIntegerMethod.invoke(format, MediaFormat.KEY_BIT_RATE, this.bitrate);
            setIntegerMethod.invoke(format, MediaFormat.KEY_WIDTH, this.width);
            setIntegerMethod.invoke(format, MediaFormat.KEY_HEIGHT, this.height);

            // Same value as the case label in findEncoder; declared locally because no named field
            // holds it.
            final int COLOR_TI_FormatYUV420PackedSemiPlanar = 0x7F000100;

            // Map the internal format index chosen by findEncoder() to the codec's color format constant
            int colorFormat = 0;
            // Example: index 1 (NV12) and index 5 (NV21) both map to COLOR_FormatYUV420SemiPlanar,
            // because the codec sees one constant even though the caller lays out chroma
            // differently. The local colorFormat shadows the field, so the field keeps the index.
            switch(this.colorFormat) {
            case 0:
                colorFormat = CodecCapabilities_COLOR_FormatYUV420Planar;
                break;

            case 1:
            case 5:
                colorFormat = CodecCapabilities_COLOR_FormatYUV420SemiPlanar;
                break;

            case 2:
                colorFormat = CodecCapabilities_COLOR_FormatYUV411Planar;
                break;

            case 3:
                colorFormat = CodecCapabilities_COLOR_FormatYUV422Planar;
                break;

            case 4:
                colorFormat = CodecCapabilities_COLOR_FormatYUV422PackedPlanar;
                break;

            case 6:
                colorFormat = COLOR_TI_FormatYUV420PackedSemiPlanar;
                break;

            default:
                error = "Unknown color format:" + format;
                return false;
            }

            setIntegerMethod.invoke(format, MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            setFloatMethod.invoke(format, MediaFormat.KEY_FRAME_RATE, this.frameRate);
            setIntegerMethod.invoke(format, MediaFormat.KEY_I_FRAME_INTERVAL, this.iFrameInterval);
            // The null Surface and MediaCrypto mean frames arrive through byte buffers, without
            // encryption.
            configureMethod.invoke(codec, format, null, null, MediaCodec_CONFIGURE_FLAG_ENCODE);
            startMethod.invoke(codec);
            // newInstance uses the public no-argument constructor of BufferInfo.
            bufferInfo = bufferInfoClass.newInstance();
            // The buffer arrays are read only after start(), since the codec hands them out once
            // running.
            inputBuffers = (ByteBuffer[])getInputBuffersMethod.invoke(codec);
            outputBuffers = (ByteBuffer[])getOutputBuffersMethod.invoke(codec);
        }
        catch(Exception e) {
            // Any failure while setting up releases and clears the codec, so a later start can
            // begin again.
            DebugLog.error("MovieMaker", "Failed to initialize the encoder.", e);
            error = ApplicationUtil.createExceptionErrorMessage("Failed to initialize the encoder.", e);
            if(codec != null) {
                try {
                    releaseMethod.invoke(codec);
                }
                catch(Exception e2) {
                    DebugLog.warn("MovieMaker", "release() failed.");
                }
                codec = null;
            }
            return false;
        }

        try {
            // The file is opened only once the encoder is running; FileOutputStream truncates any
            // existing file at this path.
            outputStream = new FileOutputStream(this.outputPath);
        }
        catch(FileNotFoundException e) {
            DebugLog.error("MovieMaker", "Can't open the output stream:" + this.outputPath, e);
            error = ApplicationUtil.createExceptionErrorMessage("Can't write the file.", e);

            // stop is tried first, and release sits in finally so it runs even when stop throws.
            try {
                stopMethod.invoke(codec);
            }
            catch(Exception e2) {
                DebugLog.error("MovieMaker", "Failed to finalize the encoder.", e);
            }
            finally {
                try {
                    releaseMethod.invoke(codec);
                }
                catch(Exception e2) {
                    DebugLog.warn("MovieMaker", "release() failed.");
                }
            }
            codec = null;
            bufferInfo = null;
            inputBuffers = null;
            outputBuffers = null;
            return false;
        }

        return true;
    }

    /**
     * Scans every codec the device lists and returns {MediaCodecInfo, index} for the first
     * encoder, in list order, that supports mimeType and offers a recognized format, or null when
     * none does. Within one codec the index follows this priority: I420 as 0, NV12 as 1, NV21 as
     * 5, I411 as 2, I422 as 3, YUY2 as 4, TI_NV12 as 6. Later codecs never replace a match,
     * because every assignment checks codecInfo == null, but the loop keeps going to log them.
     */
    private Object[] findEncoder(String mimeType, boolean allowUnusualFormat)
            throws IllegalAccessException, InvocationTargetException
    {
        final int n = (Integer)getCodecCountMethod.invoke(null);
        Object[] codecInfo = null;
        for(int i = 0; i < n; i++) {
            Object co = getCodecInfoAtMethod.invoke(null, i);
            String coName = (String)getNameMethod.invoke(co);
            // Decoders are skipped; only encoders can produce the stream.
            if(!(Boolean)isEncoderMethod.invoke(co)) {
                DebugLog.debug("MovieMaker", "Codec[" + coName + "] is not encoder.");
                continue;
            }
            boolean foundTarget = false;
            String[] types = (String[])getSupportedTypesMethod.invoke(co);
            for(int j = 0; j < types.length; j++) {
                DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports " + types[j] + ".");
                if(types[j].equals(mimeType)) {
                    foundTarget = true;
                    break;
                }
            }
            if(!foundTarget) {
                DebugLog.debug("MovieMaker", "Codec[" + coName + "] doesn't support " + mimeType + ".");
                continue;
            }

            // A codec whose capabilities come back null is skipped.
            Object cap = getCapabilitiesForTypeMethod.invoke(co, mimeType);
            if(cap == null) {
                DebugLog.warn("MovieMaker", "Can't get capalities of codec[" + coName + "].");
                continue;
            }
            // colorFormats is an int array held as Object, so it is read through
            // java.lang.reflect.Array.
            Object colors = colorFormatsField.get(cap);
            StringBuffer colorsBuffer = new StringBuffer();
            int colorsLength = Array.getLength(colors);
            boolean yuv420p = false;
            boolean nv12 = false;
            boolean nv21 = false;
            boolean i411 = false;
            boolean i422 = false;
            boolean yuy2 = false;
            boolean ti_nv12 = false;
            // The flags are set over the whole list first, so the order of the list does not
            // matter: a codec listing 0x15 and then 0x13 still gets index 0, because I420 is
            // tested first below.
            for(int k = 0; k < colorsLength; k++) {
                int s = Array.getInt(colors, k);
                switch(s) {
                case CodecCapabilities_COLOR_FormatYUV420Planar:
                    // Samsung's OMX.SEC.avc.enc is never used with I420
                    if(!(Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")
                            && "OMX.SEC.avc.enc".equals(coName))) {
                        DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports I420.");
                        yuv420p = true;
                    }
                    break;

                case CodecCapabilities_COLOR_FormatYUV411Planar:
                    DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports I411.");
                    i411 = true;
                    break;

                case CodecCapabilities_COLOR_FormatYUV422Planar:
                    DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports I422.");
                    i422 = true;
                    break;

                case CodecCapabilities_COLOR_FormatYUV422PackedPlanar:
                    DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports YUY2.");
                    yuy2 = true;
                    break;

                case CodecCapabilities_COLOR_FormatYUV420SemiPlanar:
                    // Samsung's OMX.SEC.avc.enc is treated as NV21 instead of NV12
                    if(Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")
                            && "OMX.SEC.avc.enc".equals(coName)) {
                        DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports NV21.");
                        nv21 = true;
                    }
                    else {
                        DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports NV12.");
                        nv12 = true;
                    }
                    break;

                case 0x7F000100:    // COLOR_TI_FormatYUV420PackedSemiPlanar
                    DebugLog.debug("MovieMaker", "Codec[" + coName + "] supports TI_NV12.");
                    ti_nv12 = true;
                    break;
                }
                // Every value, recognized or not, goes into the log line.
                colorsBuffer.append(s);
                colorsBuffer.append(' ');
            }
            String colorsString = colorsBuffer.toString().trim();
            DebugLog.debug("MovieMaker", "Codec[" + coName
                    + "] supports these color format(s):" + colorsString);
            // The else-if chain takes only the best format of a codec. With allowUnusualFormat
            // false, a codec whose best format is I411, I422 or YUY2 is passed over even if it
            // also lists TI_NV12.
            if(yuv420p) {
                if(codecInfo == null) {
                    codecInfo = new Object[] { co, 0 };
                }
            }
            else if(nv12) {
                if(codecInfo == null) {
                    codecInfo = new Object[] { co, 1 };
                }
            }
            else if(nv21) {
                if(codecInfo == null) {
                    codecInfo = new Object[] { co, 5 };
                }
            }
            else if(i411) {
                if(allowUnusualFormat) {
                    if(codecInfo == null) {
                        codecInfo = new Object[] { co, 2 };
                    }
                }
                else {
                    continue;
                }

            }
            else if(i422) {
                if(allowUnusualFormat) {
                    if(codecInfo == null) {
                        codecInfo = new Object[] { co, 3 };
                    }
                }
                else {
                    continue;
                }
            }
            else if(yuy2) {
                if(allowUnusualFormat) {
                    if(codecInfo == null) {
                        codecInfo = new Object[] { co, 4 };
                    }
                }
                else {
                    continue;
                }
            }
            else if(ti_nv12) {
                if(codecInfo == null) {
                    codecInfo = new Object[] { co, 6 };
                }
            }
            else if(colorsString != null && colorsString.length() > 0) {
                DebugLog.debug("MovieMaker", "The encoder(" + coName
                        + ") only supports unknown format(s):" + colorsString);
            }
            else {
                DebugLog.debug("MovieMaker", "The encoder(" + coName
                        + ") supports no format.");
            }
        }
        // Null when no codec matched, which start reports as having no avc encoder.
        return codecInfo;
    }

    /**
     * Returns the index 0 to 6 that tells the caller how to lay out each frame's bytes for
     * appendImage, not the codec constant; -1 if no start has read one.
     */
    public int getEncoderColorFormat() {
        return colorFormat;
    }

    /**
     * Stops and releases the codec, then flushes and closes the file, clearing each field so a
     * repeated call skips that part. It does not queue an end-of-stream frame; appendImage does
     * that when its end flag is set. It returns false when reflection is unavailable or when error
     * holds any message, including one left by an earlier call.
     */
    public boolean end()
    {
        boolean result = false;
        if (isAvailableReflection()) {
            if(codec != null) {
                try {
                    stopMethod.invoke(codec);
                }
                catch(Exception e) {
                    DebugLog.error("MovieMaker", "Failed to finalize the encoder.", e);
                    error = ApplicationUtil.createExceptionErrorMessage("Failed to finalize the encoder.", e);
                }
                finally {
                    try {
                        releaseMethod.invoke(codec);
                    }
                    catch(Exception e) {
                        DebugLog.warn("MovieMaker", "release() failed.", e);
                    }
                    codec = null;
                    bufferInfo = null;
                    inputBuffers = null;
                    outputBuffers = null;
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.flush();
                }
                catch(IOException e) {
                    DebugLog.error("MovieMaker", "Failed to flush the output stream:" + this.outputPath, e);
                    error = ApplicationUtil.createExceptionErrorMessage("Failed to the flush file.", e);
                }
                finally {
                    // The stream is closed even when flush fails.
                    try{
                        outputStream.close();
                    }
                    catch(IOException e) {
                        DebugLog.warn("MovieMaker", "close() failed.", e);
                    }
                    outputStream = null;
                }
            }
            if (error == null) result = true;
        }

        return result;
    }

    /**
     * Sends one raw frame, laid out in the format given by getEncoderColorFormat, to the encoder,
     * then takes back every output buffer that is ready; with end, waits for all of them up to the
     * end of stream. A call that finds no buffer ready writes nothing and still returns true.
     * Requires a successful start.
     */
    public boolean appendImage(byte[] encodedImage, boolean end)
    {
        // Null or empty frames are rejected before the codec is touched.
        if(encodedImage == null || encodedImage.length <= 0) {
            error = "Frame image is invalid.";
            return false;
        }

        try {
            // A timeout of -1 blocks until an input buffer is free.
            int inputBufferId = (Integer)dequeueInputBufferMethod.invoke(codec, -1);	// TRY_AGAIN_LATER
            if(inputBufferId == -1) {
                error = "There is no empty input buffer.";
                return false;
            }

            ByteBuffer inputBuffer = inputBuffers[inputBufferId];
            ((Buffer)inputBuffer).clear();
            inputBuffer.put(encodedImage);
            // Example: with frameRate 30, frame 3 gives 3 * 1000000 / 30 = 100000 microseconds.
            // The multiplication is done in long before the float division, and the result is
            // truncated to long.
            long presentationTimeUs = (long)((long)frameCount * 1000000L / frameRate);
            // The end-of-stream flag rides on this last real frame rather than on a separate empty
            // buffer.
            int flags = end ? MediaCodec_BUFFER_FLAG_END_OF_STREAM : 0;
            queueInputBufferMethod.invoke(codec, inputBufferId, 0, encodedImage.length, presentationTimeUs, flags);
            frameCount++;

            // Drains every ready output buffer; on the last frame, waits until the end-of-stream
            // buffer comes out.
            while(true) {
            // For ordinary frames the timeout of 0 only polls. On the last frame -1 blocks for
            // each buffer, so the loop can end only at end of stream or on an error.
            int outputBufferId = (Integer)dequeueOutputBufferMethod.invoke(codec, bufferInfo, end ? -1L : 0L);
            if(outputBufferId == -1) {
                // INFO_TRY_AGAIN_LATER
                DebugLog.debug("MovieMaker", "INFO_TRY_AGAIN_LATER");
                // Output not ready yet stays in the codec, and a later call drains it.
                return true;
            }
            else if(outputBufferId == -3) {
                // INFO_OUTPUT_BUFFERS_CHANGED
                DebugLog.warn("MovieMaker", "INFO_OUTPUT_BUFFERS_CHANGED");
                // Later buffer ids index into the new array.
                outputBuffers = (ByteBuffer[])getOutputBuffersMethod.invoke(codec, (Object[])null);
                continue;
            }
            else if(outputBufferId == -2) {
                // INFO_OUTPUT_FORMAT_CHANGED
                Object newFormat = getOutputFormatMethod.invoke(codec);
                DebugLog.warn("MovieMaker", "INFO_OUTPUT_FORMAT_CHANGED format:" + newFormat.toString());
                continue;
            }
            else if(outputBufferId < 0) {
                DebugLog.error("MovieMaker", "The encoder returned an invalid value:" + outputBufferId);
                error = "The encoder returned an invalid value:" + outputBufferId;
                return false;
            }

            // The id indexes outputBuffers, which the buffers-changed case above keeps current.
            ByteBuffer outputBuffer = outputBuffers[outputBufferId];
            if(outputBuffer == null) {
                DebugLog.error("MovieMaker", "Ouput buffer is null.");
                error = "The encoder returned an invalid data.";
                return false;
            }
            // Setting position and limit from bufferInfo bounds get to exactly size bytes of valid
            // data; the position is then reset to offset.
            int offset = offsetField.getInt(bufferInfo);
            int size = sizeField.getInt(bufferInfo);
            ((Buffer)outputBuffer).position(offset);
            ((Buffer)outputBuffer).limit(offset + size);
            byte[] outData = new byte[size];
            outputBuffer.get(outData);
            ((Buffer)outputBuffer).position(offset);
            // Codec-config buffers are written to the file like frame data; the flag check below
            // only changes logging.
            outputStream.write(outData);
            int outputFlags = flagsField.getInt(bufferInfo);
            if((outputFlags & MediaCodec_BUFFER_FLAG_CODEC_CONFIG) != 0) {
                DebugLog.debug("MovieMaker", "BUFFER_FLAG_CODEC_CONFIG");
            }
            else {
                if (end) {
                    if ((outputFlags & MediaCodec_BUFFER_FLAG_END_OF_STREAM) == 0) {
                        DebugLog.warn("MovieMaker", "This frame is last frame but stream is not end.");
                    }
                }
            }
            // false means the buffer is returned without rendering, which fits since no Surface
            // was configured.
            releaseOutputBufferMethod.invoke(codec, outputBufferId, false);
            // Only end of stream leaves the loop; otherwise it keeps draining until the codec has
            // nothing ready.
            if((outputFlags & MediaCodec_BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
            }
        }
        catch(Exception e) {
            // Any failure, including a write to the file, lands here with the count of frames
            // queued so far.
            DebugLog.debug("MovieMaker", "Failed to encode the frame:" + frameCount, e);
            error = ApplicationUtil.createExceptionErrorMessage("Failed to encode the frame.", e);
            return false;
        }
        return true;
    }

    /**
     * Values named after CodecCapabilities and MediaCodec fields, kept as literals so they can
     * serve as switch case labels, which must be compile-time constants, while the classes
     * themselves are reached only through reflection.
     */
    private final static int CodecCapabilities_COLOR_FormatYUV420Planar = 0x13;
    private final static int CodecCapabilities_COLOR_FormatYUV420SemiPlanar = 0x15;
    private final static int CodecCapabilities_COLOR_FormatYUV422Planar = 0x16;
    private final static int CodecCapabilities_COLOR_FormatYUV422PackedPlanar = 0x17;
    private final static int CodecCapabilities_COLOR_FormatYUV411Planar = 0x11;
    private final static int MediaCodec_CONFIGURE_FLAG_ENCODE = 1;
    private final static int MediaCodec_BUFFER_FLAG_END_OF_STREAM = 4;
    private final static int MediaCodec_BUFFER_FLAG_CODEC_CONFIG = 2;
}
