/*
 * Holds the data for one media file as it moves through processing: its names and paths, its
 * source and target formats, its encoding and processor type, its codec, size, progress and state,
 * and a UI selection flag. Each constructor fills a different subset of fields and leaves the rest
 * at Java defaults (null, 0 or false). A getter can therefore return null depending on which
 * constructor built the job. Only a few fields have setters; the rest keep their constructor
 * values for the life of the object.
 */
package app.processing;

import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;

public class MediaJob {
    private String fileName;
    private String filePath;
    private String sourceFormat;
    private String targetFormat;
    private EncodingType encodingType;
    private String sourceUri;
    private String parentFolder;
    /**
     * No range is enforced, so this holds whatever int the five-argument constructor was given,
     * and 0 otherwise.
     */
    private int progress;
    private String previewPath;
    private ProcessingState.State state;
    private ProcessorsFactory.ProcessorType processorType;
    private String codecName;
    private long size;
    private String displayName;
    private String mimeType;
    private boolean selected;
    private String outputTitle;
    private String targetPath;
    /**
     * The list reference is stored exactly as passed, so later changes the caller makes to that
     * list are visible through getFilePaths.
     */
    private ArrayList<String> filePaths;
    private String outputPath;

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    /**
     * Only the name and size are set here, with filePath left null, so getFileExtension on a job
     * built this way throws a NullPointerException.
     */
    public MediaJob(String fileName, long size) {
        this.fileName = fileName;
        this.size = size;
    }

    public String getSourceUri() {
        return sourceFormat;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSourceUri2() {
        return sourceUri;
    }

    public long getSize() {
        return size;
    }

    public EncodingType getEncodingType() {
        return encodingType;
    }

    public String getOutputTitle() {
        return outputTitle;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Takes everything after the last dot in filePath; for example "/a.b/song.mp3" gives "mp3".
     * With no dot, lastIndexOf returns -1 and the whole path comes back. A trailing dot gives an
     * empty string.
     */
    public String getFileExtension() {
        return filePath.substring(filePath.lastIndexOf('.') + 1, filePath.length());
    }


    public ProcessingState.State getState() {
        return state;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    public String getTargetFormat() {
        return targetFormat;
    }


    public int getProgress() {
        return progress;
    }


    public String getPreviewPath() {
        return previewPath;
    }

    public String getCodecName() {
        return codecName;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOutputTitle(String outputTitle) {
        this.outputTitle = outputTitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Minimal form carrying only a name and a path; size stays 0 and every format field stays
     * null.
     */
    public MediaJob(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Sets the preview path and output title at construction; setPreviewPath and setOutputTitle
     * can overwrite them later.
     */
    public MediaJob(String fileName, String filePath, String previewPath, String outputTitle) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.previewPath = previewPath;
        this.outputTitle = outputTitle;
    }


    /**
     * The only constructor that sets both the processor type and the size together with the
     * formats and encoding type.
     */
    public MediaJob(String fileName, String filePath, String sourceFormat, String targetFormat, EncodingType encodingType, ProcessorsFactory.ProcessorType processorType, long size) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.sourceFormat = sourceFormat;
        this.targetFormat = targetFormat;
        this.encodingType = encodingType;
        this.processorType = processorType;
        this.size = size;
    }

    /**
     * The only constructor that sets codecName; processorType and size keep their defaults.
     */
    public MediaJob(String fileName, String filePath, String sourceFormat, String targetFormat, String codecName, EncodingType encodingType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.sourceFormat = sourceFormat;
        this.targetFormat = targetFormat;
        this.codecName = codecName;
        this.encodingType = encodingType;
    }

    /**
     * Sets the parent folder and the starting progress value; the format fields stay null.
     */
    public MediaJob(String fileName, String filePath, String parentFolder, int progress, ProcessorsFactory.ProcessorType processorType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.parentFolder = parentFolder;
        this.progress = progress;
        this.processorType = processorType;
    }

    /**
     * Batch form: holds the path list alongside a single filePath, and fileName stays null.
     */
    public MediaJob(ArrayList<String> filePaths, String filePath) {
        this.filePaths = filePaths;
        this.filePath = filePath;
    }
}
