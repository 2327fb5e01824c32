/*
 * Decodes the first audio track of a file into 16-bit PCM with MediaCodec and turns the buffered
 * samples into a list of loudness values between 0 and 1 for drawing a waveform. decodeAudio feeds
 * extractor samples into the codec and appends every decoded output buffer to one growing
 * ByteBuffer. Each time the input timestamp enters a new chunk of samplesPerChunk seconds, it runs
 * computeWaveform over everything decoded so far and sends a partial result to the callback. A
 * last call with isFinish true follows once the loop ends. The extractor and codec live in static
 * fields so release(), called in decodeAudio's finally block, can free them.
 */
package app.audio.waveform;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 音频解码器，用于解析音频文件，将音频文件的原始数据转为Double数据，从而实现音频文件的波形显示
 */
public class WaveformDecoder {

    /**
     * Shared by decodeAudio and release(); each decodeAudio call overwrites them, and release()
     * nulls them after freeing.
     */
    private static MediaExtractor extractor;
    private static MediaCodec codec;

    /**
     * Reads buf as little-endian 16-bit samples interleaved over numChannels and returns at most
     * length values in 0..1.
     */
    private static List<Double> computeWaveform(ByteBuffer buf, int numChannels, int length) 
    {
        // Counts frames, not bytes: each frame holds one 2-byte sample per channel, so 8192 bytes
        // of stereo give 2048 frames.
        int numFrames  = buf.position()/(2*numChannels);
        // A duplicate keeps buf's own position intact, since decodeAudio keeps appending at that
        // position after this call.
        ByteBuffer pcm = buf.duplicate();
        pcm.rewind();
        pcm.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sbuf = pcm.asShortBuffer();

        /* convert to mono 8 bit values */
        int multiby = 1024; 
        // One entry per block of 1024 frames, rounded up, so 2500 frames give 3 entries.
        int[] fp = new int[numFrames%multiby == 0?numFrames/multiby:numFrames/multiby+1];
        for (int i = 0; i < fp.length; i++) {
            int max = -1;
            for(int j = 0; j < multiby; j++) {
                int sum = 0;
                for (int k = 0; k < numChannels; k++) {
                    if (sbuf.remaining() > 0) {
                        sum += Math.abs(sbuf.get());
                    }
                }
                // Average absolute amplitude over the channels of one frame; the block keeps the
                // loudest frame's value.
                int v = sum/numChannels;
                if(max < v)
                    max = v;
            }
            // The square root compresses the range, so a peak of 32767 becomes 181.
            fp[i] = (int)Math.sqrt(max);/* square root */       
        }

        sbuf.rewind();

        /* 3 element smoothing filter */
        double[] fpdbl = new double[fp.length];

        // Averaging each entry with its neighbours needs at least three entries, so shorter arrays
        // are copied unchanged, and the two ends average only two values.
        if (fp.length == 1) { 
            fpdbl[0] = fp[0];
        }
        else if (fp.length == 2) { 
            fpdbl[0] = fp[0];
            fpdbl[1] = fp[1];
        }
        else if (fp.length > 2) {
            fpdbl[0] = (double)fp[0]/2.0 + (double)fp[1]/2.0;
            for (int i = 1; i < fp.length-1; i++) {
                fpdbl[i] = (double)fp[i-1]/3.0 + (double)fp[i]/3.0 + (double)fp[i+1]/3.0;
            }
            fpdbl[fp.length-1] = (double)fp[fp.length-2]/2.0 + (double)fp[fp.length-1]/2.0;
        }

        /* find maximum */
        double fpmax = 1.0;
        // fpmax starts at 1.0, so a silent signal leaves the scale factor at 1.
        for (int i = 0; i < fpdbl.length; i++) {
            if (fpdbl[i] > fpmax) 
                fpmax = fpdbl[i];
        }

        double scalefactor = 1.0;

        // Scaling only shrinks values into 0..255 for the histogram: a maximum of 510 gives a
        // factor of 0.5, while quieter signals stay unscaled.
        if (fpmax > 255.0) { 
            scalefactor = 255 / fpmax;
        }

        /* build histogram */
        int[] hist = new int[256];
        double histwidth = 0.0;

        // hist counts how many smoothed values fall on each of the 256 integer levels, and
        // histwidth ends as the highest level used.
        for (int i = 0; i < fpdbl.length; i++) {
            int val = (int)(fpdbl[i] * scalefactor);
            if(val<0)
                val = 0;
            if(val>255)
                val = 255;
            if((double)val > histwidth)
                histwidth = (double)val;
            hist[val]++;
        }


        double hthres = 0.0;      /* 5% threshold for clippping */
        int hcount = 0;
        // Walks up from level 0 until the summed counts reach a twentieth of the entries. The
        // count is checked before adding, so hthres stops one level past the bin that met the
        // quota. With fewer than 20 entries the quota is 0 and hthres stays 0.
        for (hthres = 0.0; hthres < 255.0; ++hthres) {
            if (hcount >= (fp.length/20)) {
                break;
            }
            hcount += hist[(int)hthres];
        }

        /* 1% threshold, counted down from the highest histogram value */
        hcount = 0;
        // Walks down from the highest level until a hundredth of the entries has been passed, but
        // not below 2, giving the level treated as full scale.
        for(; histwidth > 2.0; --histwidth) {
            if(hcount >= fp.length/100)
                break;
            hcount += hist[(int)histwidth];
        }

        double[] dbs = new double[fp.length];
        // Values between the two thresholds are stretched to 0..1; a range of zero or less falls
        // back to 1 so the division stays defined.
        double dbrange = histwidth - hthres;
        if (dbrange <= 0)
            dbrange = 1.0;
        double dbthres = hthres;

        for (int i = 0; i < fp.length; i++) {
            double val = ((fpdbl[i] * scalefactor) - dbthres) / dbrange;
            if(val < 0)
                val = 0.0;
            if(val > 1.0)
                val = 1.0;
            // Squaring makes quiet parts fall off faster, so 0.5 becomes 0.25.
            dbs[i] = val*val;
        }

        List<Double> res = new ArrayList<Double>();
        if (fp.length > 0) {
            // Takes every step-th value, capped at length entries; length must be positive since
            // it divides. For example, 2500 entries with length 1000 give step 2, capped at 1000
            // values, while fewer entries than length give step 1 and all of them.
            int step = fp.length/length==0?1:fp.length/length;
            Log.d("dev", "dev attachment numFrames = "+fp.length+",,,step = "+step);
            for(int i = 0; i < fp.length; i+=step) {
                res.add(dbs[i]);
                if(res.size()>=length)
                    break;
            }
        }
        return res;
    }


    /**
     * samplesPerChunk sets, in seconds, how often partial results are sent, and
     * samplesPerChunk*samplesPerSecond caps the values per result. Exceptions, including
     * NoAudioTrackException, are only logged, and no further callback follows.
     */
    public static void decodeAudio(File file, int samplesPerChunk, int samplesPerSecond, WaveformCallback callback){
        try {
            extractor = new MediaExtractor();
            file.getPath().split("\\.");
            extractor.setDataSource(file.getPath());
            int numTracks = extractor.getTrackCount(); 
            MediaFormat format= null;

            // find and select the first audio track present in the file.
            int i;
            // Tracks are checked in order; i equal to numTracks after the loop means none had an
            // audio MIME type.
            for (i = 0; i < numTracks; i++) {
                format = extractor.getTrackFormat(i); 
                if (Objects.requireNonNull(format.getString(MediaFormat.KEY_MIME)).startsWith("audio/")) { 
                    extractor.selectTrack(i); 
                    break;
                }
            }
            if (i == numTracks) {
                throw new NoAudioTrackException("No audio track found in " + file);
            }

            long duration = format.getLong(MediaFormat.KEY_DURATION);
            int numChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT); 
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // Expected frame count from the duration in microseconds, rounded: 2,000,000 µs at
            // 44100 Hz gives 88200.
            int numSamples = (int)(duration/1E6f*sampleRate/1f + 0.5f);
            codec = MediaCodec.createDecoderByType(Objects.requireNonNull(format.getString(MediaFormat.KEY_MIME))); 
            codec.configure(format, null, null, 0);
            codec.start();
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

            // start decoding
            final long kTimeOutUs = 100; 
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean sawInputEOS = false;
            System.currentTimeMillis();

            // the initial buffer size is 1M
            ByteBuffer inputBuffer = ByteBuffer.allocate(1024*1024); 
            // second is the index of the samplesPerChunk-second chunk holding the last queued
            // input sample; a change against lastSecond triggers a partial result.
            int second = 0;
            int lastSecond = 0;
            byte[] data = null;
            int datalen = 0;
            // Number of allocation attempts when the PCM buffer has to grow.
            int allocateCount = 10;
            while(true) { 
                // pre-condition the input buffer
                int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs); 
                // Once end of input has been queued, the loop only drains output.
                if (!sawInputEOS && inputBufIndex >= 0) { 
                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex]; 
                    int sampleSize = extractor.readSampleData(dstBuf, 0);

                    // A negative size means the extractor has no more samples, so an empty buffer
                    // flagged end-of-stream is queued.
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        codec.queueInputBuffer(
                                inputBufIndex, 
                                0, //offset
                                0, //sampleSize
                                -1, //presentationTimeUs
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM); 
                    } else { 
                        long presentationTimeUs = extractor.getSampleTime();
                        // With samplesPerChunk 5, timestamps from 0 to 4.99 s give 0 and 5 s gives
                        // 1.
                        second = (int)(presentationTimeUs/(samplesPerChunk*1000*1000));
                        codec.queueInputBuffer(
                                inputBufIndex, 
                                0,
                                sampleSize, 
                                presentationTimeUs,
                                0 /* flags */); 
                        extractor.advance(); 
                    }
                }

                // decode to PCM
                int res = codec.dequeueOutputBuffer(info, kTimeOutUs); 

                if (res >= 0) {
                    if (info.size > 0) {
                        // data is reused and only reallocated when an output buffer is larger than
                        // any seen so far.
                        if (datalen < info.size){/* Variable number of samples */
                            datalen = info.size;
                            data = (new byte[datalen]);
                        }
                        ByteBuffer buf = codecOutputBuffers[res];
                        buf.get(data, 0, info.size);
                        buf.clear();

                        if(inputBuffer.remaining() < info.size){
                            int position = inputBuffer.position();
                            // Grows to what is needed plus 5 MiB (5242880 bytes) of headroom, so
                            // later outputs do not each force another copy.
                            int newCapacity = position + info.size + /*chunkSize*/5242880;
                            // 尝试在allocateCount次内申请容量为newCapacity的ByteBuffer，直至成功
                            ByteBuffer newByteBuffer = null;
                            for (int i1 = 0; i1 < allocateCount; i1++) {
                                try {
                                    newByteBuffer = ByteBuffer.allocate(newCapacity);
                                    break;
                                } catch (OutOfMemoryError error) {
                                    continue;
                                }
                            }
                            // If every attempt throws OutOfMemoryError, decoding stops and the
                            // final result is built from the audio buffered so far.
                            if (newByteBuffer == null) {
                                // 超过尝试申请容量的次数限制
                                break;
                            }
                            // After the rewind, put copies from index 0 through the old limit,
                            // which is the full capacity since inputBuffer is never flipped.
                            // Resetting the position lets appending continue right after the
                            // decoded bytes.
                            inputBuffer.rewind();
                            newByteBuffer.put(inputBuffer);
                            newByteBuffer.position(position);
                            inputBuffer = newByteBuffer;
                            Log.i("PartDecoder","re allocate memory");
                        }
                        inputBuffer.put(data, 0, info.size);
                    }
                    // Each output buffer goes back to the codec after copying, or the codec runs
                    // out of buffers.
                    codec.releaseOutputBuffer(res, false);
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The codec replaced its output buffer array, so indexes must refer to the new
                    // one.
                    codecOutputBuffers = codec.getOutputBuffers();
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break; 
                }

                // Stops once the expected number of frames is buffered, even without an
                // end-of-stream flag.
                if(inputBuffer.position()/(2*numChannels) >= numSamples) 
                    break;

                if(second != lastSecond){
                    // Each partial result covers all audio decoded so far, not only the new chunk.
                    List<Double> res2 = computeWaveform(inputBuffer, numChannels, samplesPerChunk*samplesPerSecond);
                    callback.onSamples(res2, false);
                    lastSecond = second;
                }
            }

            // Reached after end of stream, the frame limit or a failed reallocation; isFinish true
            // marks the last result.
            List<Double> res2 = computeWaveform(inputBuffer, numChannels, samplesPerChunk*samplesPerSecond);
            callback.onSamples(res2, true);

        } catch (Exception e) {
            Log.e("PartDecoder", String.valueOf(e.getMessage()));
        }finally {
            release();
        }
    }

    public static class NoAudioTrackException extends Exception {
        private static final long serialVersionUID = -2505698991597837165L;
        public NoAudioTrackException(String message){
            super(message);
        }
    }

    public interface WaveformCallback{
        public void onSamples(List<Double> samples, boolean isFinish);
    }

    /**
     * Skips fields that are already null, and the codec is released even if stop() throws.
     */
    public static void release() {
        if(extractor != null) {
            extractor.release();
            extractor = null;
        }
        if(codec != null) {
            try {
                codec.stop();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                codec.release();
                codec = null;
            }
        }
    }
}
