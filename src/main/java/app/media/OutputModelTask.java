/*
 * Looks up the media store entry for a finished output file on a background thread and hands it to
 * a ModelCallback on the main thread. doInBackground builds a DocumentFilter from the file path,
 * with its leading slash removed, and the output name, runs OutputMediaResultUseCase on it, and
 * keeps a successful model in the public result field as well as returning it. The cancelled flag,
 * set by either onCancelled overload, stops both the query and the callback.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.mediaquery.MediaStoreDataSource;
import app.result.ResourceState;
import evbetix.DocumentFilter;
import evbetix.MediaModel;
import usecase.outputresult.OutputMediaResultUseCase;

public class OutputModelTask extends AsyncTask<Void, Void, MediaModel> {


    String TAG = "_MediaTask";
    public MediaModel result;
    private Context context;
    private String filePath;
    private String outputName;
    private ModelCallback callback;
    private boolean cancelled = false;


    public OutputModelTask(Context context, String inputFilePath,   String outputName, MediaModel result, ModelCallback callback) {
        this.context = context;
        this.outputName = outputName;
        this.filePath = inputFilePath;
        this.callback = callback;
        this.result = result;
        Log.d(TAG, "SetOutputModelAsyncTask: ");

    }

    @Override
    protected MediaModel doInBackground(Void... voids) {
        Log.d(TAG, "doInBackground: ");

        try {
            if (cancelled) return null;
            OutputMediaResultUseCase useCase = new OutputMediaResultUseCase(new MediaStoreDataSource(context));
            String queryString = null;
            String outputPath = filePath;
            String outputFileName = outputName;
            // The leading slash is dropped before querying, so "/Music/x" is sent as "Music/x"; an
            // empty or null path throws, is logged, and gives null.
            if(outputPath.charAt(0) == '/' ) outputPath = outputPath.substring(1);
            Log.d(TAG, "doInBackground: " + outputPath + " " + outputFileName);

            ResourceState<? extends MediaModel> resourceState = useCase.invoke(new DocumentFilter(queryString, outputPath, outputFileName, null, null));
            if (resourceState instanceof ResourceState.SuccessState) {
                this.result = ((ResourceState.SuccessState<MediaModel>) resourceState).getData();
                Log.d(TAG, "doInBackground: " + this.result);
                return ((ResourceState.SuccessState<MediaModel>) resourceState).getData();
            } else if (resourceState instanceof ResourceState.ErrorState) {
                // An error state is only logged, and the task then returns null.
                DebugLog.log(TAG, "setOutputMediaModel: fetch error " + ((ResourceState.ErrorState) resourceState).getThrowable());
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: ", e);
        }

        return null;
    }


    @Override
    protected void onCancelled(MediaModel mediaModel) {
        super.onCancelled(mediaModel);
        cancelled = true;
    }

    @Override
    protected void onPostExecute(MediaModel mediaModel) {
        Log.d("TAG::", "onPostExecute: ");
        // A null model from a failed lookup still reaches the callback when the task was not
        // cancelled.
        if (cancelled) return;
        if (callback != null) {
            callback.onModelReady(mediaModel);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
    }

}
