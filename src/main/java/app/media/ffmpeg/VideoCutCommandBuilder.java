/*
 * Cuts or trims a video with ffmpeg argument arrays. process parses the start, end and duration
 * from job string fields, formats them with MediaPathResolver.formatTime, and writes them back
 * into the job's preview-path and output-title fields. buildCutCommand then reads those fields, so
 * the job must be updated before each build. The job's selected flag chooses between stream copy
 * and re-encoding, and process clears that flag when a kept piece is short.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;

import java.util.Locale;

import app.storage.MediaPathResolver;
import app.media.StreamCopyHelper;
import app.processing.MediaJob;

public class VideoCutCommandBuilder extends BaseMediaTask implements MediaTask {

    public VideoCutCommandBuilder(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    @Override
    public void process(MediaJob job) {
        requestPermission(context);
        if (isAccessible(job.getFileName())) {
            // The times arrive as numeric strings in the preview path, output title and second
            // source URI. A non-numeric value throws NumberFormatException before any command
            // runs.
            long startTime = Long.parseLong(job.getPreviewPath());
            long endTime = Long.parseLong(job.getOutputTitle());
            long videoDuration = Long.parseLong(job.getSourceUri2());

            String startVideo = MediaPathResolver.formatTime(startTime);
            String endVideo = MediaPathResolver.formatTime(endTime);
            String wholeVideo = MediaPathResolver.formatTime(videoDuration);

            if (job.getState() == ProcessingState.State.CUTTING_FILE) {
                // A source no longer than getMinDurationMs() forces re-encoding: selected is
                // cleared, and the display name "turbo" switches buildReencodeCutCommand to input
                // seeking.
                if (videoDuration <= getMinDurationMs()) {
                    job.setSelected(false);
                    job.setDisplayName("turbo");
                }
                job.setPreviewPath(startVideo);
                // -t receives the length from the start time to the end time, so the output ends
                // at the chosen end time.
                job.setOutputTitle(MediaPathResolver.formatTime(endTime - startTime));
                // With start 5000 and end 12000, -ss receives formatTime(5000) and -t receives
                // formatTime(7000).
                executeCommand(buildCutCommand(job));
            } else if (job.getState() == ProcessingState.State.TRIMMING_FILE) {
                // Both kept pieces are checked: if either the part before the start or the part
                // after the end is no longer than the threshold, re-encoding is forced.
                if (startTime <= getMinDurationMs() || videoDuration - endTime <= getMinDurationMs()) {
                    job.setSelected(false);
                    job.setDisplayName("turbo");
                }
                // Trimming keeps the parts before the start and after the end as two separate files.
                String path = job.getFilePath();
                // The extension keeps its dot, so "/v/clip.mp4" becomes "/v/clip" and ".mp4", and
                // the two outputs are "/v/clip1.mp4" and "/v/clip2.mp4".
                String basePath = path.substring(0, path.lastIndexOf('.'));
                String extension = path.substring(path.lastIndexOf('.'), path.length());
                job.setPreviewPath(MediaPathResolver.formatTime(0));
                job.setOutputTitle(startVideo);
                job.setFilePath(basePath + "1" + extension);
                // The first array is built before the job is changed again, so it keeps the values
                // for the first piece.
                executeCommand(buildCutCommand(job));

                job.setPreviewPath(endVideo);
                // The second piece starts at the end time and uses formatTime(getSize()) as its -t
                // value.
                job.setOutputTitle(MediaPathResolver.formatTime(job.getSize()));
                job.setFilePath(basePath + "2" + extension);
                executeCommand(buildCutCommand(job));
            } else {
                // Any other state copies all streams of the whole file, with no -ss or -t.
                executeCommand(buildCopyCutCommand(job));
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * One threshold of 10000 serves both the cut check and the trim check.
     */
    private long getMinDurationMs() {
        return 10000L;
    }

    public String[] buildCutCommand(MediaJob job) {
        if (job.isSelected()) {
            return buildCopyTrimCommand(job);
        }
        return buildReencodeCutCommand(job);
    }

    private String[] buildCopyTrimCommand(MediaJob job) {
        // Stream copy with -ss placed after -i. Both streams are copied without re-encoding.
        String command = "-y -hide_banner -i INPUT_FILE_PATH -ss START_TIME -t END_TIME -c:v copy -c:a copy OUTPUT_FILE_PATH";
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        BaseMediaTask.replaceArgument(dummyArgs, "START_TIME", job.getPreviewPath());
        BaseMediaTask.replaceArgument(dummyArgs, "END_TIME", job.getOutputTitle());
        logCommand("VIDEO_CUTTER_COMMAND__", dummyArgs);
        return dummyArgs;
    }

    private String[] buildReencodeCutCommand(MediaJob job) {
        String fileName = job.getFileName();
        String filePath = job.getFilePath();
        String inputExtension = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
        String outputExtension = filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());
        String mimeType = job.getMimeType();
        FileFormat inputFormat = toVideoFormat(inputExtension);
        FileFormat outputFormat = toVideoFormat(outputExtension);
        int qp = 90;
        boolean isUltraFast = false;
        // A display name of "turbo" or "ultrafast" turns on fast mode. Any non-null name is then
        // replaced with "ultrafast" before getCopyCommand receives it, and a null name stays null.
        if (job.getDisplayName() != null) {
            if (job.getDisplayName().equalsIgnoreCase("turbo") || job.getDisplayName().equalsIgnoreCase("ultrafast")) {
                isUltraFast = true;
            }
            job.setDisplayName("ultrafast");
        }
        String trimCommand = StreamCopyHelper.getCopyCommand(inputFormat, outputFormat, mimeType, qp,
                job.getDisplayName(), job.getTargetPath(), job.getSourceUri(), null, null);
        // In fast mode the start offset is placed before the input (input seeking).
        String command = String.format(Locale.US, "-y -hide_banner%s-i INPUT_FILE_PATH%s-t END_TIME %s OUTPUT_FILE_PATH",
                isUltraFast ? " -ss START_TIME " : " ", isUltraFast ? " " : " -ss START_TIME ", trimCommand.trim());
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        BaseMediaTask.replaceArgument(dummyArgs, "START_TIME", job.getPreviewPath());
        BaseMediaTask.replaceArgument(dummyArgs, "END_TIME", job.getOutputTitle());
        logCommand("VIDEO_CUTTER_COMMAND__", dummyArgs);
        return dummyArgs;
    }

    /**
     * Copies every stream unchanged into the output path, with no time limits.
     */
    public String[] buildCopyCutCommand(MediaJob job) {
        String command = "-y -hide_banner -i INPUT_FILE_PATH -c:v copy -c:a copy OUTPUT_FILE_PATH";
        String[] dummyArgs = command.split(" ");
        BaseMediaTask.replaceArgument(dummyArgs, "INPUT_FILE_PATH", job.getFileName());
        BaseMediaTask.replaceArgument(dummyArgs, "OUTPUT_FILE_PATH", job.getFilePath());
        logCommand("VIDEO_CUTTER_COMMAND__", dummyArgs);
        return dummyArgs;
    }
}
