// Stand-in for the JieCaoVideoPlayer fork's player manager (fm.jiecao.jcvideoplayer_lib.f = JCVideoPlayerManager): which player view holds the video.
package fm.jiecao.jcvideoplayer_lib;

public class f {

    static JCVideoPlayer current;

    /** getFirstFloor: the player whose video plays or last played, or null. */
    public static JCVideoPlayer a() {
        return current;
    }

    /** getCurrentJcvd: the same player (a full-screen player is the same view, moved). */
    public static JCVideoPlayer c() {
        return current;
    }
}
