/*
 * Tracks milliseconds since start(), minus time spent between each pause() and the resume() after
 * it; all state is static, so the whole process shares one timer.
 */
package zh.wang.android.tools;

/**
 * 用于获取从程序开始到现在的运行时间（会被无法运行状态剥夺时间
 */
public class ProgramStartTimeUtils {

    private static long programStartTime;
    private static long programResumeTime;
    private static long programPauseTime;
    private static long accumulatedPauseTime;

    public static void start () {
        programResumeTime = 0;
        programPauseTime = 0;
        accumulatedPauseTime = 0;
        programStartTime = System.currentTimeMillis();
    }

    public static void resume() {
        programResumeTime = System.currentTimeMillis();
        // Skipped on a resume with no pause since start(), which has nothing to subtract.
        if (programPauseTime != 0) {
            accumulatedPauseTime += programResumeTime - programPauseTime;
        }
    }

    public static void pause() {
        programPauseTime = System.currentTimeMillis();
    }

    public static long getTimeFromProgramStart () {
        // Example: started at 1000, paused at 2000, resumed at 2500, queried at 3000 gives 1500.
        return System.currentTimeMillis() - programStartTime - accumulatedPauseTime;
    }
}
