package pingpong.advisor.videotrimmer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.arthenica.mobileffmpeg.FFmpeg;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;

import pingpong.advisor.videotrimmer.trim.VideoTrimmerActivity;

public class VideoTrimmer extends UniModule {
	/**
	 * Tags the trimming request so onActivityResult can ignore results from other requests.
	 */
	private final int REQUEST_CODE = 1000;
	private UniJSCallback trimmerCallback;
	private UniJSCallback topath;

	@UniJSMethod(uiThread = true)
	public void trimmer(String path, UniJSCallback callback) {
		// Kept in a field because the result arrives later in onActivityResult; a second call
		// before then replaces the first callback.
		trimmerCallback = callback;
		Activity activity = (Activity) mUniSDKInstance.getContext();
		Intent intent=new Intent(activity, VideoTrimmerActivity.class);
		intent.putExtra("video-file-path", path);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@UniJSMethod( uiThread = false)
	public void compressVideo(String path, UniJSCallback compressVideo, UniJSCallback falseCall) throws Exception {
		// strip the "file://" prefix
		String filePath = path.substring(7);
		File file = new File(filePath);
		String name = file.getName();
		// A missing file throws an exception instead of reaching falseCall.
		if (!file.exists()) {
			throw new Exception("");
		}
		String targetPath = file.getParentFile().getAbsolutePath() + "/compressed_" + name;
		String finalPath = "file://" + targetPath;
		// passed as separate arguments so paths containing spaces stay intact
		// scaled down to fit full HD (1080x1920 when upright), keeping its aspect and never scaled up
		String[] command = {"-i", path, "-b:v", "5000k", "-r", "30",
				"-vf", "scale='min(iw,if(gt(iw,ih),1920,1080))':'min(ih,if(gt(iw,ih),1080,1920))':force_original_aspect_ratio=decrease:force_divisible_by=2",
				"-c:a", "copy", targetPath};
		// Runs synchronously on the calling thread, the script's and not the UI thread: 0 means
		// success, 255 means cancellation, and any other code means failure.
		int exitCode = FFmpeg.execute(command);
		if (exitCode == 0) {
			compressVideo.invoke(finalPath);
			Log.i("MobileFFmpeg", "Command execution completed successfully.");
		} else if (exitCode == 255) {
			falseCall.invoke("Command execution cancelled by user.");
			Log.i("MobileFFmpeg", "Command execution cancelled by user.");
		} else {
			falseCall.invoke("Command execution failed.");
			Log.e("MobileFFmpeg", "Command execution failed.");
		}
	}

	public static void cleanDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) { // null when not a directory or on I/O error
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	/**
	 * Empties a directory before deleting it, because File.delete removes only empty directories.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			cleanDirectory(file);
		}
		if (file.delete()) {
			System.out.println("Deleted: " + file.getAbsolutePath());
		} else {
			System.out.println("Failed to delete: " + file.getAbsolutePath());
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, a cancelled trim or no data never reach the callback.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && data != null) {
			trimmerCallback.invoke(data.getStringExtra("video-file-path"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
