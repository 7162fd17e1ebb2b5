/*
 * Measures wall-clock milliseconds from construction. measureTime prints the time since the start
 * and since the previous measure, then moves that mark forward, so its calls split the run into
 * consecutive intervals.
 */
package manager;

public class Performance {
    private Long startTime;
    private Long lastTime;

    public Performance() {
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    public Long getStartTime() {
        System.out.println(startTime);
        return startTime;
    }

    public Long measureTime(String message) {
        Long time = System.currentTimeMillis();
        System.out.println("Time from start: " + (time - startTime) + ". Time from last measure: " + (time - lastTime) + " --" + message);
        lastTime = time;
        return time;
    }

    /**
     * Unlike measureTime, this does not move the last-measure mark.
     */
    public Long getTimeFromStart() {
        Long time = System.currentTimeMillis() - startTime;
        System.out.println(time);
        return time;
    }

}
