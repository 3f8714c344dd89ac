package ir.quarivik.rahinodriver.pojo;

/**
 * A registration step title; a done step is drawn disabled with a tick.
 */
public class ObjStep {

    private String step;
    private boolean done;

    public ObjStep(String step) {
        this.step = step;
    }

    public String getStep() {
        return step;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
