/*
 * Joins several media files into one without re-encoding, using the ffmpeg concat demuxer.
 * buildConcatCommand writes a list file with one quoted file line per input path into the temp
 * directory. It then fills that list path and the resolved output path into a stream-copy command.
 * process builds the command, requests permission and hands it to the base class to run.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.media.ffmpeg.BaseMediaTask;
import app.media.ffmpeg.MediaTask;
import app.media.AppPaths;
import app.processing.MediaJob;
import app.storage.MediaPathResolver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class FileMerger extends BaseMediaTask implements MediaTask{

    public FileMerger(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void process(MediaJob task) {
        String[] command = buildConcatCommand(task);
        requestPermission(context);
        executeCommand(command);
    }

    /**
     * Writes data to noteName inside the temp directory, creating the folder first if it is
     * absent; FileWriter replaces any earlier list. An IOException is only printed, so the caller
     * still gets a command when the list could not be written.
     */
    public void writeNoteToSd(Context context,String noteName,String data){
        File txtFolder = new File(String.valueOf(MediaPathResolver.getTempDirectory(context)));
        Log.d(tag, "generateNoteOnSD: txtPath: "+ MediaPathResolver.getTempDirectory(context));
        if(!txtFolder.exists())
            txtFolder.mkdirs();
        File txtFile = new File(txtFolder,noteName);
        try (Writer writer = new FileWriter(txtFile)) {
            writer.append(data);
            writer.flush();
            writer.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * @param task configuration needed to build command
     * @return processing command for library
     */
    public String[] buildConcatCommand(MediaJob task) {
        // -safe 0 lets the list hold absolute paths and -c copy joins the streams as they are.
        // Placeholders are swapped in after splitting on spaces, so a path containing spaces stays
        // a single argument.
        String command = "-y -hide_banner -f concat -safe 0 -i INPUT_FILE_PATH -c copy OUTPUT_FILE_PATH";
        ArrayList<String> splitPaths = task.getFilePaths();
        String outputPath = MediaPathResolver.getOutputPath(task.getFilePath(), context);
        Log.d("avibugs", "generateProcessingCommand: "+task.getFilePath());
        String data = "";

        // For the paths /x/a.mp3 and /x/b.mp3, data ends up as file '/x/a.mp3' and file
        // '/x/b.mp3', each on its own line ending in a newline.
        for (int i = 0; i < splitPaths.size(); i++) {
            data += "file \'";
            // quotes inside a path are escaped for the concat list syntax
            data+= splitPaths.get(i).replace("'", "'\\''");
            data+= "'\n";
        }

        Log.d(tag, "generateProcessingCommand: data:"+data);
        writeNoteToSd(context, AppPaths.CONCAT_LIST_NAME, data);

        Log.d(tag, "generateProcessingCommand: Pre: " + AppPaths.CONCAT_LIST_PATH);
        Log.d(tag, "generateProcessingCommand: Post: " +MediaPathResolver.getTempDirectory(context)+ File.separator + AppPaths.CONCAT_LIST_NAME);


        String[] commandToken = command.split(" ");
        String directory = splitPaths.get(0).substring(0, splitPaths.get(0).lastIndexOf('/'));
        replaceArgument(commandToken, "INPUT_FILE_PATH", MediaPathResolver.getTempDirectory(context)+ File.separator + AppPaths.CONCAT_LIST_NAME);
        replaceArgument(commandToken, "OUTPUT_FILE_PATH", outputPath);

        logCommand("", commandToken);
        return commandToken;
    }
}
