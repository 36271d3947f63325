/*
 * Plain mutable holder for five integer readings and a string timestamp, filled either all at once
 * by the full constructor or field by field through setters after the no-argument constructor.
 */
package brinovex.com.prime.utils;

public class Ping {
    int pump;

    public int getPump() {
        return pump;
    }

    public void setPump(int pump) {
        this.pump = pump;
    }

    public int getLcs() {
        return lcs;
    }

    public void setLcs(int lcs) {
        this.lcs = lcs;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * These fields are package-private, so code in the same package can bypass the accessors.
     */
    int lcs;
    int state;
    int current;

    public int getFlowlimit() {
        return flowlimit;
    }

    public void setFlowlimit(int flowlimit) {
        this.flowlimit = flowlimit;
    }

    int flowlimit;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    String timestamp;

    public Ping(int pump, int lcs, int state, int current, int flowlimit, String timestamp) {
        this.pump = pump;
        this.lcs = lcs;
        this.state = state;
        this.current = current;
        this.flowlimit = flowlimit;
        this.timestamp = timestamp;
    }

    /**
     * Leaves every int at zero and timestamp null until the setters run.
     */
    public Ping() {

    }
}
