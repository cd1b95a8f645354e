/*
 * Removes a section from a job's audio by keeping the part before one time and the part after
 * another, then joining them. With no times given it runs a plain input-to-output conversion
 * instead. process builds the command, requests permission and runs it only if the input passes
 * isAccessible.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;

import app.processing.MediaJob;
import app.storage.MediaPathResolver;

public class AudioSplicer extends BaseMediaTask implements MediaTask {


    public AudioSplicer(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }


    @Override
    public void cancel() {
        super.cancel();

    }

    @Override
    public void process(MediaJob item) {
        String []splicingCommand = buildSpliceCommand(item);


        requestPermission(context);
        if(isAccessible(item.getFileName())){
            executeCommand(splicingCommand);
        }

    }

    public String[] buildSpliceCommand(MediaJob item){
        String SPLICE_COMMAND;

        // getPreviewPath must not be null, since equals is called on it; an empty value selects
        // the plain command.
        if(!item.getPreviewPath().equals("")){

            // The whole filter graph is one token with no spaces. atrim with duration keeps the
            // audio from zero up to START_TIME, and atrim with start keeps it from END_TIME on.
            // concat with n=2 joins the two pieces into out1, which is mapped to the output.
            SPLICE_COMMAND = "-y -hide_banner -i INPUT_FILE_PATH -filter_complex "
                    + "[0:a:0]atrim=duration=START_TIME[b];[0:a:0]atrim=start=END_TIME[c];"
                    + "[b][c]concat=n=2:v=0:a=1[out1] -map [out1] -ar 48000 OUTPUT_FILE_PATH "
                    + "-threads 4";

        }else{
            SPLICE_COMMAND = "-y -hide_banner -i INPUT_FILE_PATH OUTPUT_FILE_PATH";
        }


        String []convertedCommand = SPLICE_COMMAND.split(" ");

        // replace argument
        {
            convertedCommand = replaceArgument(convertedCommand, INPUT_FILE_PATH,
                    item.getFileName().contains("content://") ?
                            MediaPathResolver.resolveFilePath(item.getFileName(), context) :
                            item.getFileName());


            convertedCommand = replaceArgument(convertedCommand, OUTPUT_FILE_PATH,
                    MediaPathResolver.resolveOutputPath(item.getFilePath(), context));

            // Both time placeholders sit inside the filter token, so replaceArgument uses its
            // contains branch and String.replace. In the plain command they are absent and the
            // array comes back unchanged.
            convertedCommand = replaceArgument(convertedCommand, "START_TIME", item.getPreviewPath());
            convertedCommand = replaceArgument(convertedCommand, "END_TIME", item.getOutputTitle());



        }

        return convertedCommand;
    }


}
