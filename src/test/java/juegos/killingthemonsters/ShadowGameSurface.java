// Test-side stand-in for the phone's surface: Robolectric's SurfaceView holder never creates a
// surface and its lockCanvas() returns null. This holder's lockCanvas() returns a Canvas over a
// Bitmap the size of the view, and create() / destroy() deliver the surface callbacks as the
// phone would.
package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    final Holder holder = new Holder();
    /** What the game last drew; read it under the holder's lock. */
    Bitmap frame;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    class Holder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            if (frame == null) {
                frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }

        void create() {
            for (Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        void destroy() {
            for (Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }
    }
}
