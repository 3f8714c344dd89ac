/*
 * Mutable holder of three int totals: a doing count, a cancel count and an income. They are filled
 * either through the three-argument constructor or through the setters.
 */
package ir.quarivik.rahinodriver.pojo;

public class ObjectIncome {
    private int doingCount;
    private int cancelCount;
    private int income;

    public ObjectIncome(int doingCount, int cancelCount, int income) {
        this.doingCount = doingCount;
        this.cancelCount = cancelCount;
        this.income = income;
    }

    /**
     * Leaves all three totals at 0 until setters fill them.
     */
    public ObjectIncome() {
    }

    public int getDoingCount() {
        return doingCount;
    }

    public void setDoingCount(int doingCount) {
        this.doingCount = doingCount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }
}
