package com.lanmerel.femv2.oss.model;

/**
 * Outcome of one step of the upload check: the step's name and whether it finished.
 */
public class ProcessBean {
    private final String step;
    private final boolean success;

    public ProcessBean(String step, boolean success) {
        this.step = step;
        this.success = success;
    }
}
