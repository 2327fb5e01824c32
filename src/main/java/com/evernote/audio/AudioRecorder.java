/*
 * Records microphone audio as AAC in an MPEG-4 container and tracks a simple state code through
 * start, pause, resume and stop. On Android N and later, one MediaRecorder writes a single m4a
 * file and pauses natively. On older versions each start writes a new segment file, pause tears
 * the recorder down, resume starts a fresh segment, and stop merges all segments into one m4a
 * named after the first. The error callback runs when the recorder reports an error or fails to
 * start, and the limit callback runs when the size or duration limit is reached; both reset the
 * state to INIT.
 */
package com.evernote.audio;

import android.media.MediaRecorder;
import android.os.Build;

import com.evernote.ui.helper.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

public class AudioRecorder {
    protected static final Logger2 LOG = Logger2.forTag(AudioPlayerService.class.getSimpleName());

    /**
     * Filled only before Android N, with one entry per startRecording call in recording order,
     * which is also the order in which they are merged.
     */
    private List<File> segmentFiles = new ArrayList<>();
    private File outputFile;
    private MediaRecorder recorder;
    private int state = MediaRecorderState.MEDIA_RECORDER_STATE_INIT;
    /**
     * Applied through setMaxFileSize on every start; reaching it fires the limit callback.
     */
    private long maxFileSize;
    private Runnable errorCallback;
    private Runnable limitCallback;
    /**
     * Left at zero by the three-argument constructor, which means no duration limit is set.
     */
    private int maxDuration;

    public AudioRecorder(Runnable errorCallback,Runnable limitCallback,long maxFileSize){
        this.errorCallback = errorCallback;
        this.limitCallback = limitCallback;
        this.maxFileSize = maxFileSize;
    }

    public AudioRecorder(Runnable errorCallback,Runnable limitCallback,long maxFileSize, int maxDuration){
        this.errorCallback = errorCallback;
        this.limitCallback = limitCallback;
        this.maxFileSize = maxFileSize;
        this.maxDuration = maxDuration;
    }

    /**
     * Converts the peak amplitude reported since the previous call into a decibel-style value,
     * 20·log10(peak); a peak of 1000 gives 60. Peaks of 0 or 1, a missing recorder and any
     * exception all return 0, so the log is never taken of zero.
     */
    public double getAmplitude() {
        double result = 0;
        try {
            if(recorder != null){
                double ratio = recorder.getMaxAmplitude();
                if (ratio > 1){
                    result =  20 * Math.log10(ratio);
                }
            }
        }  catch (Exception e) {
            LOG.error("dsfs2 getAmplitude error!",e);
            e.printStackTrace();
        }
        return result;
    }

    public int getState(){
        return state;
    }

    public File getOutputFile(){
        return outputFile;
    }

    public void pause(){
        try {
            // The state is set before the null check, so it reads PAUSE even when nothing was
            // recording.
            state = MediaRecorderState.MEDIA_RECORDER_STATE_PAUSE;
            if (recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.pause();
            } else {
                // Before Android N, MediaRecorder has no pause, so the current segment is finished
                // and the recorder released; resume then records a new segment.
                recorder.stop();
                recorder.reset();
                recorder.release();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume(){
        try {
            state = MediaRecorderState.MEDIA_RECORDER_STATE_RECORDING;
            if (recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            } else {
                // Before Android N, resuming means a new startRecording call, which adds another
                // segment to segmentFiles for the merge in stop().
                startRecording(outputFile != null && outputFile.getName() != null ? outputFile.getName() : "");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRecording(String fileName) {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频录制的音源
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置输出文件的格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频的编码格式
            // On a recorder error, the callback runs first and the state then returns to INIT.
            recorder.setOnErrorListener((mr, what, extra) -> {
                errorCallback.run();
                state = MediaRecorderState.MEDIA_RECORDER_STATE_INIT;
            });
            recorder.setOnInfoListener((mr, what, extra) -> {
                // Only the duration and file-size limit events count; other info codes are
                // ignored.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    limitCallback.run();
                    state = MediaRecorderState.MEDIA_RECORDER_STATE_INIT;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputFile = new File(DisplayUtils.getRecordFilePath(fileName, true, "m4a"));
                recorder.setOutputFile(outputFile.getAbsolutePath());
            }else{
                File segmentFile = new File(DisplayUtils.getSegmentFilePath(fileName, true));
                segmentFiles.add(segmentFile);
                recorder.setOutputFile(segmentFile.getAbsolutePath());
            }
            recorder.setMaxFileSize(maxFileSize);
            if(maxDuration>0){
                recorder.setMaxDuration(maxDuration);
            }

            // prepare() has to come after every setter and before start().
            recorder.prepare();
            recorder.start();
            // Reached only if prepare() and start() succeed. On an exception the state drops back
            // to INIT and the error callback runs.
            state = MediaRecorderState.MEDIA_RECORDER_STATE_RECORDING;
        }catch (Exception e) {
            e.printStackTrace();
            state = MediaRecorderState.MEDIA_RECORDER_STATE_INIT;
            errorCallback.run();
        }
    }

    public static class MediaRecorderState{
        public static final int MEDIA_RECORDER_STATE_INIT = 1;
        public static final int MEDIA_RECORDER_STATE_RECORDING = 2;
        public static final int MEDIA_RECORDER_STATE_PAUSE = 3;
        public static final int MEDIA_RECORDER_STATE_STOP = 4;

    }

    public File stop() {
        try {
            // Kept because before Android N a paused recorder was already stopped and released by
            // pause(), so it is stopped here only if it was still recording.
            int previousState = state;
            state = MediaRecorderState.MEDIA_RECORDER_STATE_STOP;
            if (recorder == null) {
                LOG.warn("stopRecording called without an active recording", null);
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } else {
                if (previousState == MediaRecorderState.MEDIA_RECORDER_STATE_RECORDING) {
                    recorder.stop();
                    recorder.reset();
                    recorder.release();
                }
                // The merged file takes its name from the first segment, with an m4a extension.
                if(segmentFiles.size()>0){
                    File firstFile = segmentFiles.get(0);
                    if(firstFile != null && firstFile.exists()){
                        outputFile =  new File(DisplayUtils.getRecordFilePath(firstFile.getName(),true,"m4a"));
                        DisplayUtils.mergeAudioFiles(outputFile,segmentFiles);
                    }

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // On Android N and later this is the file set at start; before N it is the merged file.
        // Exceptions are only printed, so a file can be returned even when stopping failed.
        return outputFile;
    }
}
