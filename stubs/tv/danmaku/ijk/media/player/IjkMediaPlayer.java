// Stand-in for the ijkplayer library's IjkMediaPlayer: there are no native libraries here, so
// loading and profiling are only recorded.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public interface IjkLibLoader {
        void loadLibrary(String libName);
    }

    private static boolean sLoaded = false;
    private static String sProfiling = null;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        sLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        sProfiling = libName;
    }

    public static void native_profileEnd() {
        sProfiling = null;
    }
}
