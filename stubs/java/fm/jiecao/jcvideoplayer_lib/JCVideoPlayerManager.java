// Stand-in for the JieCaoVideoPlayer fork's JCVideoPlayerManager, under its real name (the obfuscated f holds it).
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager extends f {
}
