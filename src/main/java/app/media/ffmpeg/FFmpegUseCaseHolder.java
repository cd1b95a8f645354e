/*
 * Lazily creates one shared holder for the FFmpegKitUseCase that the tasks execute and cancel
 * through. Only the first call's context matters, and initUseCase does not read it. If fetching
 * the use case throws, the error is printed and getUseCase returns null.
 */
package app.media.ffmpeg;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

public class FFmpegUseCaseHolder {
    private static FFmpegUseCaseHolder instance;
    private FFmpegKitUseCase useCase;

    private FFmpegUseCaseHolder(Context context){
        initUseCase(context);
    }

    public static FFmpegUseCaseHolder getInstance(Context context){
        if(instance == null){
            instance = new FFmpegUseCaseHolder(context);
        }
        return instance;

    }

    private void initUseCase(Context context){

        try {
            useCase = FFmpegKitUseCase.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FFmpegKitUseCase getUseCase(){
        return useCase;

    }
}
