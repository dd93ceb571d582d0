// Stand-in for the JieCaoVideoPlayer fork's JCVideoPlayer, under its real name (the obfuscated e holds it).
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

public abstract class JCVideoPlayer extends e {

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
