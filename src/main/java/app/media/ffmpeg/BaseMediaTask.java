/*
 * Shared base for the ffmpeg tasks. It holds the context and response handler, maps file
 * extensions to FileFormat values, and fills placeholder tokens in split command arrays. It sends
 * commands to the one FFmpegKitUseCase held by FFmpegUseCaseHolder. Subclasses build a template,
 * call replaceArgument once per placeholder, then call executeCommand. cancel stops the shared use
 * case's task rather than a task tied to this object.
 */
package app.media.ffmpeg;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.noice_reducer._enum.FileFormat;

import app.storage.MediaPathResolver;

public class BaseMediaTask {
    /**
     * Placeholder tokens written into command templates and swapped for real values after
     * splitting.
     */
    public static final String INPUT_FILE_PATH = "INPUT_FILE_PATH";
    public static final String OUTPUT_FILE_PATH = "OUTPUT_FILE_PATH";
    public static final String BIT_RATE = "BIT_RATE";
    public static final String QUALITY = "QUALITY";

    /**
     * Receives ffmpeg callbacks; setHandler can replace it after construction.
     */
    private ExecuteBinaryResponseHandler handler;
    public Context context;
    public String tag = "COMMON_METHODS";
    public BaseMediaTask(Context context, ExecuteBinaryResponseHandler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * @brief Maps an audio file extension to its FileFormat,
     * otherwise it will return FileFormat.UNKNOWN for an unsupported format
     *
     * @param format
     * @return converted FILE_FORMAT
     * */
    public static FileFormat toAudioFormat(String format){

        // Matching ignores case, so "Mp3" and "MP3" both give MP3.
        if(format.equalsIgnoreCase("wav")){
            return FileFormat.WAV;
        } else if(format.equalsIgnoreCase("mp3")){
            return FileFormat.MP3;
        } else if(format.equalsIgnoreCase("ogg")){
            return FileFormat.OGG;
        } else if(format.equalsIgnoreCase("ac3")){
            return FileFormat.AC3;
        } else if(format.equalsIgnoreCase("aac")){
            return FileFormat.AAC;
        } else if(format.equalsIgnoreCase("m4a")){
            return FileFormat.M4A;
        } else if(format.equalsIgnoreCase("amr")){
            return FileFormat.AMR;
        } else if(format.equalsIgnoreCase("pcm")){
            return FileFormat.PCM;
        } else if(format.equalsIgnoreCase("flac")){
            return FileFormat.FLAC;
        }

        return FileFormat.UNKNOWN;
    }

    /**
     * Replaces the first token that equals or contains the old argument with the new argument.
     *
     * @example : REPLACE_VAL NEW_ARGUMENT*/
    public static String[] replaceArgument(String []command, String oldArgument, String newArgument) {
        // Changes the array in place and returns the same array. Only the first matching token,
        // scanning from the start, is changed; inside that token String.replace changes every
        // occurrence. Example: "scale=WIDTH:HEIGHT" with "WIDTH" and "-2" becomes
        // "scale=-2:HEIGHT". Because matching uses contains, text placed by an earlier call is
        // searched too, so the order of calls matters.
        for(int i = 0; i < command.length; i++) {
            if(command[i].equals(oldArgument)) {
                command[i] = newArgument;
                break;
            } else if(command[i].contains(oldArgument)){
                command[i] = command[i].replace(oldArgument, newArgument);
                break;
            }
        }
        return command;
    }


    public void cancel(){
        try {
            // Cancels through the shared use case. Any exception, including one from a null use
            // case, is printed and swallowed.
            FFmpegUseCaseHolder.getInstance(context).getUseCase().cancelTask();
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }



    public void executeCommand(final String[] command){
        Log.d(tag, "executeCommand:123 " + command);
        try {
            // Exceptions from execution are logged and swallowed rather than passed to the caller.
            FFmpegUseCaseHolder.getInstance(context).getUseCase().execute(command, handler);
        }
        catch(Exception exception){
            Log.d(tag, "executeCommand:123 " + exception.getMessage());
            exception.printStackTrace();
        }

    }
    /**
     * @brief returns the type of video format
     * otherwise it will return null for an unsupported format
     *
     * @param format
     * @return converted FILE_FORMAT
     * */
    public FileFormat toVideoFormat(String format){
        // Unlike toAudioFormat, this returns null rather than UNKNOWN for other extensions, so
        // callers test for null. "3GP" maps to GP3.
        if(format.equalsIgnoreCase("3GP")){
            return FileFormat.GP3;
        } else if(format.equalsIgnoreCase("AVI")){
            return FileFormat.AVI;
        } else if(format.equalsIgnoreCase("FLV")){
            return FileFormat.FLV;
        } else if(format.equalsIgnoreCase("WEBM")){
            return FileFormat.WEBM;
        } else if(format.equalsIgnoreCase("MP4")){
            return FileFormat.MP4;
        } else if(format.equalsIgnoreCase("MPG")){
            return FileFormat.MPG;
        } else if(format.equalsIgnoreCase("MOV")){
            return FileFormat.MOV;
        } else if(format.equalsIgnoreCase("MTS")){
            return FileFormat.MTS;
        } else if(format.equalsIgnoreCase("MKV")){
            return FileFormat.MKV;
        } else if(format.equalsIgnoreCase("M4V")){
            return FileFormat.M4V;
        } else if(format.equalsIgnoreCase("MPEG")){
            return FileFormat.MPEG;
        } else if(format.equalsIgnoreCase("WMV")){
            return FileFormat.WMV;
        } else if(format.equalsIgnoreCase("VOB")){
            return FileFormat.VOB;
        }
        return null;
    }

    public void requestPermission(Context context){
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        MediaPathResolver.requestStoragePermission((Activity) context, context);

    }

    /** Checks whether the given file URI is accessible */
    public boolean isAccessible(String fileName){
        // A null name gives false without calling the resolver; any other name is parsed as a Uri
        // first.
        return fileName != null && MediaPathResolver.isAccessibleUri(Uri.parse(fileName));
    }

    public void setHandler(ExecuteBinaryResponseHandler handler) {
        this.handler = handler;
    }

    public void logCommand(String logTag, final String[] args){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                for(int i = 0; i < args.length; i++) {
                    result += args[i] + " ";
                }
            }
        }).start();
    }
}
