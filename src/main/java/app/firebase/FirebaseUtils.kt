/*
 * Saves review strings under a fixed database path, nested under a version key and then a media
 * key. The reference is created once, when each instance is constructed.
 */
package app.firebase

import android.content.Context
import app.media.MediaKeys
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class FirebaseUtils {

    companion object {
        private const val TAG = "FirebaseUtils"
    }

    private var databaseReference: DatabaseReference? = null
    private lateinit var reviewPath: String

    init {
        initReference()
    }

    private fun getVersion() = "v161"
    private fun initReference() {
        reviewPath = "ANDROID/noise_reducer_v1/production/Review"
        databaseReference = FirebaseDatabase
                .getInstance()
                .getReference(reviewPath)
    }

    fun pushReview(context: Context, s: String) {
        // Each push() creates a new unique child, so repeated reviews add entries instead of
        // overwriting. If the reference is null, the safe calls make this a no-op.
        databaseReference?.child(getVersion())?.child(MediaKeys.KEY)?.push()?.setValue(s)
    }
}
