/*
 * Records microphone audio as AMR narrow-band into a per-user file through one shared instance.
 * startRecordAndFile builds the recorder (which also chooses the file) and then prepares and
 * starts it. stopRecordAndFile stops and releases it and turns the elapsed time into whole
 * seconds, so it relies on the file and start time set by start.
 */
package com.lanrivan.circle.util;

import android.media.MediaRecorder;
import android.util.Log;

import com.lanrivan.circle.datacontrol.Data;

import java.io.File;
import java.io.IOException;

public class AmrRecorder {

	private MediaRecorder mediaRecorder;

	private static AmrRecorder mInstance;
	private boolean isRecord = false;
	private int count = 0;

	private AmrRecorder() {
	}

	public static synchronized AmrRecorder getInstance() {
		if (mInstance == null) {
			mInstance = new AmrRecorder();
		}
		return mInstance;
	}

	private long startTime;
	private File file;
	/**
	 * 开始录音
	 */
	public int startRecordAndFile() {
		// 1000 means recording started; 1003 means prepare threw IOException, and the recorder is
		// then released and nulled so the next call builds a fresh one.
		int rs = 1000;
		if (mediaRecorder == null) {
			createMediaRecord();
		}
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			startTime = System.currentTimeMillis();
			isRecord = true;
		} catch (IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			rs = 1003; // 录音失败
		}
		return rs;
	}

	/**
	 * 停止录音
	 * @return 返回录音的时长 eg:5s
	 */
	public int stopRecordAndFile() {
		// The result is -1 when the output file is missing or empty (an empty file is deleted) and
		// 0 when no recorder exists; otherwise it is truncated seconds, e.g. 5900 ms gives 5.
		int seconds = -1;
		if(mediaRecorder != null){
			isRecord = false;
			try {
				// Caught so that release still runs even if stop throws.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			if(file != null && file.exists() && file.isFile()){
				if(file.length() == 0){
					file.delete();
				}else{
					seconds = (int) ((System.currentTimeMillis()-startTime)/1000);
					Log.d("GZB", "voice recording finished. seconds:" +
							seconds + " file length:" + file.length());
				}
			}
		} else {
			seconds = 0;
		}
		return seconds;
	}

	/** 创建媒体录制者 */
	private void createMediaRecord() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String path = AndroidUtil.getAMRFilePath() + "/";
		String fileName = path + Data.getMyInfo().getId() + ".amr";
		file = new File(fileName);
		// If <id>.amr already exists, output goes to <id>_temp.amr, so at most these two names are
		// used per user; cleanFile deletes both.
		if(file.exists()){
			File folder = new File(path);
			int fileCount = folder.listFiles().length;
			Log.d("GZB", "fileCount:" + fileCount);
			fileName = path + Data.getMyInfo().getId() + "_temp.amr";
			file = new File(fileName);
		}
		mediaRecorder.setOutputFile(fileName);
	}

	public static void cleanFile(){
		String path = AndroidUtil.getAMRFilePath() + "/";
		String fileName = path + Data.getMyInfo().getId() + ".amr";
		String fileName2 = path + Data.getMyInfo().getId() + "_temp.amr";
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
		file = new File(fileName2);
		if(file.exists()){
			file.delete();
		}
	}

	public boolean isRecord() {
		return isRecord;
	}

	public void setMediaRecorder(MediaRecorder mediaRecorder) {
		this.mediaRecorder = mediaRecorder;
	}

}
